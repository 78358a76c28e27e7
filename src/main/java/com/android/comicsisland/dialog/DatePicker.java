/*
 * Lets the user pick a date up to today and returns it as zero-padded strings. setDate may be
 * called before or after the dialog is created: the values are stored and applied in onCreate, or
 * applied at once if the picker already exists. Months are 1..12 outside the dialog and 0..11
 * inside the platform picker, so each boundary adds or subtracts one.
 */
package com.android.comicsisland.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.comics.hotoon.oversea.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog to pick a date (the birthday of the profile): year, month and day wheels, OK and Cancel.
 * OK hands the date to the listener as "yyyy", "MM", "dd" strings.
 */
public class DatePicker extends Dialog implements View.OnClickListener {

    public interface OnDateSetListener {
        void onClick(String year, String month, String day);
    }

    private OnDateSetListener listener;
    private android.widget.DatePicker pickerView;
    private int year = 2000;
    /** 1..12. */
    private int month = 1;
    private int day = 1;

    public DatePicker(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        pickerView = (android.widget.DatePicker) findViewById(R.id.date_picker_view);
        // Setting the max date to now keeps future dates, such as a birthday next year, out of
        // reach.
        pickerView.setMaxDate(Calendar.getInstance().getTimeInMillis());
        // The platform picker counts months from 0, so setDate(1990, 3, 7) shows March 7, 1990.
        pickerView.updateDate(year, month - 1, day);
        findViewById(R.id.date_picker_ok).setOnClickListener(this);
        findViewById(R.id.date_picker_cancel).setOnClickListener(this);
    }

    /** The date shown first; month is 1..12. */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // Before onCreate the picker does not exist yet, and the stored values are applied there
        // instead.
        if (pickerView != null) {
            pickerView.updateDate(year, month - 1, day);
        }
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.date_picker_ok && listener != null) {
            // Focus is cleared first so that a value still being edited in a field is taken before
            // the getters read it.
            pickerView.clearFocus();
            // Year is plain; month and day are padded to two digits, so March 7 gives "03" and
            // "07".
            listener.onClick(String.valueOf(pickerView.getYear()),
                    String.format(Locale.US, "%02d", pickerView.getMonth() + 1),
                    String.format(Locale.US, "%02d", pickerView.getDayOfMonth()));
        }
        // Every click closes the dialog, including Cancel, and OK with no listener set.
        dismiss();
    }
}
