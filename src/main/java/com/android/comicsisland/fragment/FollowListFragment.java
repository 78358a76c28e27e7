/*
 * Shows a paged list of the accounts that one user follows and lets the signed-in user follow or
 * unfollow each row. The list owner's id comes from the host activity's intent. loadFollowList
 * posts request id 27, and finishQuery appends each returned page to both the adapter and
 * dataList. Scrolling to the bottom twice with the last row in the same place asks for the next
 * page. A follow button opens a confirm dialog; onActivityResult then sends the follow change,
 * flips the row's status field locally, and the success of that request redraws the rows.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.CancelDialogActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.FansAndFollowBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注列表fragment
 **/
public class FollowListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Status codes compared against a row's followstatus or myfollowstatus: "1" and "3" both count
     * as followed, with "3" labelled Friends, and any other value, null included, shows the Follow
     * button.
     */
    private static final String STATUS_NOT_FOLLOWED = "0";
    private static final String STATUS_FOLLOWED = "1";
    private static final String STATUS_FRIENDS = "3";

    private ListView listView;
    private TextView notReadView;
    private FollowListAdapter adapter;
    /**
     * newList holds only the page just parsed; dataList accumulates every loaded row and is what
     * item clicks and onActivityResult index into.
     */
    private List<FansAndFollowBean> newList;

    /**
     * Owner of the list being shown; when it equals the signed-in uid, rows use followstatus,
     * otherwise myfollowstatus.
     */
    private String userId = null;
    /**
     * One-based page number sent as "pageno"; it is raised before each next-page request and
     * lowered again in failQuery if that request fails.
     */
    private int pageNo = 1;
    /**
     * Not sent to the server; it is only compared with a page's size to detect the last page.
     */
    private int pageSize = 20;
    private boolean allLoaded = false;
    private int scrollOffset = 0;
    private List<FansAndFollowBean> dataList = new ArrayList<>();
    /**
     * Set by the follow-button tap just before the confirm dialog opens and read back in
     * onActivityResult, so only the most recent tap is remembered.
     */
    private int clickedPosition;
    private String nowFollowStatus;

    /**
     * Where the last row stood at the previous scroll-state change at the bottom;
     * onScrollStateChanged compares against these to decide whether to load more.
     */
    private int lastVisiblePosition = 0;
    private int lastTop = 0;

    private DisplayImageOptions imageOptions;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userId must be read before loadFollowList sends it, and the views and adapter must exist
        // before finishQuery fills them.
        initArgs();
        initViews();
        loadFollowList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fans, container, false);
    }

    private void initArgs() {
        userId = getActivity().getIntent().getStringExtra("id");
    }

    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.listView);
        notReadView = (TextView) getView().findViewById(R.id.notRead);
        listView.setDivider(null);
        adapter = new FollowListAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (dataList != null) {
                    try {
                        // The tapped position indexes dataList directly, which lines up because
                        // every page is added to the adapter and to dataList together; an
                        // out-of-range index is caught.
                        Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                        intent.putExtra("userid", dataList.get(position).id);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }
        });

        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4; an empty or failing URL shows
        // the default avatar.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is tested; the row and its status before the tap come from
        // clickedPosition and nowFollowStatus saved by the button.
        if (resultCode == 1) {
            final FansAndFollowBean bean = dataList.get(clickedPosition);

            if (!TextUtils.isEmpty(nowFollowStatus)) {
                // A followed or friends status means the tap unfollows (isDelete "1"); any other
                // status follows (isDelete "0"). An empty status also sends "0".
                if (STATUS_FOLLOWED.equals(nowFollowStatus) || STATUS_FRIENDS.equals(nowFollowStatus))
                    followUser(bean.id, "1");
                else
                    followUser(bean.id, "0");
            } else
                followUser(bean.id, "0");

            // The local flip mirrors the request: a "1" or "3" row becomes "0", anything else
            // becomes "1". For example, tapping a Friends row on your own list sets followstatus
            // to "0", so after the redraw the row shows +Follow.
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) &&
                    ApiConstants.CURRENT_USER.uid.equals(userId)) {
                if (!TextUtils.isEmpty(nowFollowStatus)) {
                    if ((STATUS_FOLLOWED.equals(nowFollowStatus) || STATUS_FRIENDS.equals(nowFollowStatus)))
                        bean.followstatus = "0";
                    else
                        bean.followstatus = "1";
                } else
                    bean.followstatus = "1";
            } else {
                if (!TextUtils.isEmpty(nowFollowStatus)) {
                    if ((STATUS_FOLLOWED.equals(nowFollowStatus) || STATUS_FRIENDS.equals(nowFollowStatus)))
                        bean.myfollowstatus = "0";
                    else
                        bean.myfollowstatus = "1";
                } else
                    bean.myfollowstatus = "1";
            }
        }
    }

    /**
     * isDelete "0" follows and "1" unfollows. The toast appears before the network check, so
     * offline both the follow toast and the network error show, and the "100" event is posted on
     * every call.
     */
    public void followUser(String followUserId, String isDelete) {
        if ("0".equals(isDelete)) {
            // Pending award tasks are uploaded only when following, not when unfollowing.
            ExtraAwardTaskManager.uploadPendingTasks(getActivity().getApplicationContext(), ApiConstants.CURRENT_USER.uid);
            Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT).show();
        } else if ("1".equals(isDelete)){
            Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
        }
        if (CommonUtils.isNetworkConnected(getActivity())) {
            reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("userid", ApiConstants.CURRENT_USER.uid);
                object.put("followuserid", followUserId);
                object.put("isdelete", isDelete);
                // Sent with query id -1; a code 200 reply reaches finishQuery's non-27 branch and
                // redraws the rows with the locally flipped status.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, object.toString(), false, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getActivity(), R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }
        EventBus.getDefault().post("100");
    }

    /**
     * Offline, nothing is sent and nothing is shown, so the first page simply stays empty.
     */
    private void loadFollowList() {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("userid", userId);
                // myselfid is added only when a signed-in user views someone else's list, which is
                // the same case where the adapter reads myfollowstatus.
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) &&
                        !ApiConstants.CURRENT_USER.uid.equals(userId))
                    object.put("myselfid", ApiConstants.CURRENT_USER.uid);
                object.put("type", 1);  //关注列表
                object.put("pageno", pageNo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // If building the JSON threw, the partly filled object is still sent.
                exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_LIST_PATH, object.toString(), true, 27);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int id, String url) {
        super.failQuery(error, content, id, url);
        // The failed page is asked again by the next scroll.
        if (id == 27) {
            pageNo--;
        }
    }

    @Override
    protected void finishQuery(String ret, int id) {
        super.finishQuery(ret, id);
        if (ret == null) {
            showMsg("Please try again later.", Toast.LENGTH_SHORT);
        } else {
            try {
                String code = CommonUtils.getJsonString(ret, "code");
                if ("200".equals(code)) {
                    // Id 27 is a list page; any other successful id, such as -1 from followUser,
                    // only redraws the existing rows.
                    if (id == 27) {
                        // Parses the "info" array for one page. A null or empty result shows the
                        // empty view and hides the list only when no rows were loaded before.
                        newList = JsonUtils2.fromJson(CommonUtils.getJsonString(ret, "info"), new TypeToken<ArrayList<FansAndFollowBean>>() {
                        }.getType());
                        if (newList == null || newList.isEmpty()) {
                            // An empty later page leaves the rows on screen and allLoaded as it
                            // was.
                            if (dataList.isEmpty()) {
                                notReadView.setText("You have not paid attention to anyone.");
                                listView.setVisibility(View.GONE);
                                getView().findViewById(R.id.mView).setVisibility(View.VISIBLE);
                            }
                        } else {
                            getView().findViewById(R.id.mView).setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A page shorter than the page size of 20 is the last one.
                            if (newList.size() < pageSize) {
                                allLoaded = true;
                            }
                            // The same page is appended to the adapter and to dataList, so click
                            // positions and dataList indexes stay aligned.
                            adapter.addList(newList);
                            dataList.addAll(newList);
                        }
                    } else
                        adapter.notifyDataSetChanged();
                } else {
                    showMsg("Please try again later.", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of Back, with repeat count 0, finishes the host activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            getActivity().finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Count of rows up to the last visible one, for example first visible 5 plus 8 visible
        // gives 13.
        scrollOffset = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page once the last item stays at the same place on a second scroll at the bottom
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            final View lastItemView = view.getChildAt(view.getChildCount() - 1);
            int[] location = new int[2];
            lastItemView.getLocationOnScreen(location);
            int top = location[1];

            // Trace: at the first state change at the bottom the stored values are 0 and 0, so
            // both differ, they are recorded and the method returns before the reset. At the next
            // change with the same last position and top, the next page loads. A case where only
            // one of the two differs falls through to the reset.
            if (view.getLastVisiblePosition() != lastVisiblePosition && lastTop != top) {
                lastVisiblePosition = view.getLastVisiblePosition();
                lastTop = top;
                return;
            }
            if (view.getLastVisiblePosition() == lastVisiblePosition && lastTop == top) {
                // The network check comes before the increment, so an offline attempt does not
                // skip a page number.
                if (!allLoaded && CommonUtils.isNetworkConnected(getActivity())) {
                    pageNo++;
                    loadFollowList();
                }
            }
        }
        // Reached after a load, after a mismatch, or when not at the bottom, so the next bottom
        // scroll starts a new two-step check.
        lastVisiblePosition = 0;
        lastTop = 0;
    }

    class FollowListAdapter extends BaseListAdapter<FansAndFollowBean> {
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getContentView() {
            return R.layout.listview_talent;
        }

        @Override
        public void initView(View convertView, final int position, ViewGroup parent) {
            final FansAndFollowBean bean = list.get(position);
            TextView itemName = (TextView) getView(convertView, R.id.item_name);
            TextView itemContent = (TextView) getView(convertView, R.id.item_content);
            ImageView itemIcon = (ImageView) getView(convertView, R.id.item_icon);
            ImageView ivV = (ImageView) getView(convertView, R.id.item_icon_v);
            final TextView itemAdd = (TextView) getView(convertView, R.id.item_add);
            ImageView userTypeV = (ImageView)getView(convertView, R.id.user_typeV);
            TextView levelText= (TextView) getView(convertView, R.id.iv_level);

            // The button is hidden on the signed-in user's own row; INVISIBLE keeps its space, so
            // the row layout does not shift.
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) &&
                    ApiConstants.CURRENT_USER.uid.equals(bean.id)) {
                itemAdd.setVisibility(View.INVISIBLE);
            } else
                itemAdd.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(bean.screenname)){
                // Name width is the screen width minus four 16dp margins minus 130dp. At density 3
                // on a 1080px screen: 1080 - 4×48 - 390 = 498px.
                itemName.setMaxWidth(screenWidth - DensityUtils.dip2px(16.0F)*4 -
                        DensityUtils.dip2px(130.0F));
                itemName.setText(bean.screenname);
            }
            // A literal "null" signature is treated like an empty one.
            if (!TextUtils.isEmpty(bean.signature) && !"null".equals(bean.signature))
                itemContent.setText(bean.signature);
            else
                itemContent.setText("");

            if (!TextUtils.isEmpty(bean.profileimageurl))
                imageLoader.displayImage(bean.profileimageurl, itemIcon,
                        imageOptions, null);
            else
                itemIcon.setImageResource(R.drawable.log_icon_normal);

            UserBadgeUtils.setUserTypeIcon(bean.usertype,userTypeV);
            UserBadgeUtils.setUserLevelIcon(bean.userlevel,levelText);

            // Shown after UserBadgeUtils styles the view, for example level 5 gives "Lv5".
            levelText.setText("Lv"+bean.userlevel);

            if (bean.ismonthly) {
                ivV.setVisibility(View.VISIBLE);
            } else {
                ivV.setVisibility(View.GONE);
            }

            // On your own list the row's followstatus is your relation to that account; on another
            // user's list myfollowstatus carries your own relation instead.
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) &&
                    ApiConstants.CURRENT_USER.uid.equals(userId))
                bindFollowButton(position, itemAdd, bean.followstatus);
            else
                bindFollowButton(position, itemAdd, bean.myfollowstatus);

        }

        /**
         * Maps the status to the label and colour and wires the tap, capturing this row's position
         * and status for the later dialog result.
         */
        private void bindFollowButton(final int position, TextView followButton, final String status) {

            if (STATUS_FRIENDS.equals(status)){
                followButton.setTextColor(getActivity().getResources().getColor(R.color.C9));
                followButton.setText("Friends");
            }else if (STATUS_FOLLOWED.equals(status)){
                followButton.setTextColor(getActivity().getResources().getColor(R.color.C9));
                followButton.setText("\u221aFollowed");
            }else {
                followButton.setTextColor(getActivity().getResources().getColor(R.color.orange));
                followButton.setText("+Follow");
            }

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A signed-out user is sent to login instead of the confirm dialog.
                    if (CommonUtils.isEmptyString(ApiConstants.CURRENT_USER.uid)) {
                        Toast.makeText(getActivity(), getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        // Saved before the dialog opens, because onActivityResult only receives
                        // the result code and relies on these fields to know which row and state
                        // were tapped.
                        clickedPosition = position;
                        nowFollowStatus = status;
                        Intent intent = new Intent(getActivity(), CancelDialogActivity.class);
                        intent.putExtra("nowfollowstatus", status);
                        startActivityForResult(intent, 1);

                    }
                }
            });
        }
    }
}
