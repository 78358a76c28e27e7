package com.android.comicsisland.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel and lets it observe data changes.
 */
public interface WheelViewAdapter {

    /**
     * Returns a view for a slot with no backing item; convertView may be reused.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    int getItemsCount();

	/**
	 * Gets a View that displays the data at the specified position in the data set.
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);


	/**
	 * Observers registered here are removed again through unregisterDataSetObserver.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
