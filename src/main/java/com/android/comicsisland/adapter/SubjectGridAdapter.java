/*
 * Feeds a grid with subject entries, each shown as a cover image and a name. The cell height is
 * derived from the display width, with a shorter cell and larger text on one tablet model detected
 * from Build.MANUFACTURER and Build.MODEL. replaceSubjects copies into the adapter's own list, so
 * the caller must notify the grid afterwards. getView also records each subject's name and id in
 * the view's holder, so code holding the row view can read them from its tag.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.CgySubjectModel;
import com.android.comicsisland.utils.CommonUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SubjectGridAdapter extends BaseAdapter {
  private Context context;
  private String deviceManufacturer;// 设备生产商
  private String deviceModel;// 设备型号
  private int displayHeight = 0;

  private int displayWidth = 0;
  DisplayImageOptions displayOptions;
  ImageLoader imageLoader;
  private LayoutInflater inflater;
  private View.OnClickListener itemClickListener;
  private ArrayList<CgySubjectModel> subjects = new ArrayList<CgySubjectModel>();

  public SubjectGridAdapter(Context context, DisplayImageOptions displayOptions, ImageLoader imageLoader,
      int displayHeight, int displayWidth) {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.displayOptions = displayOptions;
    this.imageLoader = imageLoader;
    this.displayHeight = displayHeight;
    this.displayWidth = displayWidth;
    // Read once here. The device check in getView compares these values.
    this.deviceManufacturer = Build.MANUFACTURER;
    this.deviceModel = Build.MODEL;
  }

  public void setOnItemClickListener(View.OnClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * A null argument throws from ArrayList.addAll.
   */
  public void replaceSubjects(ArrayList<CgySubjectModel> list) {
    subjects.clear();
    subjects.addAll(list);
  }

  public void clear() {
    subjects.clear();
  }

  @Override
  public int getCount() {
    return subjects.size();
  }

  @Override
  public Object getItem(int position) {
    // Positions at or past the end return null rather than throwing.
    if (position >= getCount()) {
      return null;
    }
    return subjects.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @SuppressWarnings("unused")
  private int getScreenWidth(Activity activity) {
    return activity.getWindowManager().getDefaultDisplay().getWidth();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SubjectViewHolder holder;
    // Cells lacking a holder tag are re-inflated, so sizing runs only for newly inflated cells.
    if (convertView != null && convertView.getTag() != null) {
      holder = (SubjectViewHolder) convertView.getTag();
    } else {
      holder = new SubjectViewHolder();
      // Inflating without a root drops the layout's own size attributes, hence the explicit
      // AbsListView params below.
      convertView = inflater.inflate(R.layout.cgy_select_itemgrid, null);
      holder.cover = (ImageView) convertView.findViewById(R.id.gv_ivItem);
      holder.name = (TextView) convertView.findViewById(R.id.select_gridview_book);
      holder.textContainer = (RelativeLayout)convertView.findViewById(R.id.gv_textRl);
      if (CommonUtils.isEqual(deviceManufacturer, "Xiaomi") && CommonUtils.isEqual(this.deviceModel, "MI PAD")) {
        // On a 1080 px display this is 1080 / 2.31 / 208 * 125 ≈ 280.97, truncated to 280 px. The
        // default branch gives 359 px.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayWidth / 2.31 / 208 * 125)));
        holder.name.setTextSize(17.0F);
      } else {
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayWidth / 2.31 / 208 * 160)));
      }
      convertView.setTag(holder);
    }

    CgySubjectModel info = subjects.get(position);
    imageLoader.displayImage(info.cover2url, holder.cover, displayOptions, null);
    holder.name.setText(info.name);
    // Refreshed on every bind, so a recycled cell's holder always names the subject it currently
    // shows.
    holder.subjectName = info.name;
    holder.subjectId = info.subjectid;
    return convertView;
  }

  public class SubjectViewHolder {
    public ImageView cover;
    public TextView name;
    public RelativeLayout textContainer;
    public String subjectName;
    public String subjectId;
  }
}
