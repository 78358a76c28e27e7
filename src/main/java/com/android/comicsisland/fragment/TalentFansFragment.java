/*
 * Shows a paged list of users with follow buttons, either the followers of a user (FROM_NORMAL) or
 * a notice feed (FROM_NOTICE), chosen by a fragment argument. onActivityCreated reads the target
 * user id and mode, builds the list and requests page 1 with request code 27. finishQuery appends
 * each page to both the adapter and fansList, which stay index-aligned, and flags the last page.
 * onScrollStateChanged asks for the next page when the list rests on its last row. A follow button
 * records its row and status and opens CancelDialogActivity; onActivityResult then sends the
 * follow or unfollow request and updates that row's status field.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TalentFansFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * FROM_FANS is the argument key; FROM_NORMAL and FROM_NOTICE are its accepted values.
     */
    public static String FROM_FANS = "fans_from";
    public static String FROM_NORMAL = "from_normal";
    public static String FROM_NOTICE = "from_notice";
    /**
     * Status codes are shared by the row beans and the request: "0" means not followed and is sent
     * as isdelete to follow, "1" means followed and is sent to unfollow, and "3" means mutual
     * friends.
     */
    private static final String FOLLOW_ADD = "0";
    private static final String FOLLOW_REMOVE = "1";
    private static final String FOLLOW_FRIEND = "3";
    /**
     * Id of the user whose list is shown, taken from the host intent; comparing it with the
     * current uid picks which status field a row uses.
     */
    private String talentId = null;
    private DisplayImageOptions imageOptions;
    private ListView listView;
    private TextView notReadText;
    /**
     * Starts at 1 and is incremented before each later page request.
     */
    private int pageNo = 1;
    /**
     * Used only to detect a short final page; the notice request sends its own literal "20".
     */
    private int pageSize = 20;
    /**
     * Set once a page comes back shorter than pageSize and never cleared, so paging stops for the
     * fragment's lifetime.
     */
    private boolean noMoreData = false;
    private int lastVisibleIndex = 0;
    /**
     * Together with lastTop, remembers the last visible position and the last child's screen y
     * from the previous scroll-state change; both are reset to 0 on every path except the first
     * bottom hit.
     */
    private int lastPosition = 0;
    /**
     * Set by a follow-button click and read in onActivityResult; only the latest click is
     * remembered.
     */
    private int clickedPosition;
    private String clickedStatus;
    private int lastTop = 0;
    /**
     * Mirrors the adapter's rows in the same order, so item clicks and onActivityResult index it
     * by adapter position.
     */
    private List<FansAndFollowBean> fansList = new ArrayList<>();
    private String fromType;
    private List<FansAndFollowBean> pendingList;
    private FansAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        initViews();
        requestFans();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fans, container, false);
    }

    private void readArguments() {
        // Null arguments leave fromType null, and then requestFans matches neither mode and sends
        // nothing.
        talentId = getActivity().getIntent().getStringExtra("id");
        if (getArguments() != null)
            fromType = getArguments().getString(FROM_FANS);
    }

    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.listView);
        notReadText = (TextView) getView().findViewById(R.id.notRead);
        listView.setDivider(null);
        adapter = new FansAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fansList != null) {
                    Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                    // The position indexes fansList directly, which is valid because finishQuery
                    // appends each page to fansList and the adapter together.
                    intent.putExtra("userid", fansList.get(position).id);
                    startActivity(intent);
                }
            }
        });
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4; missing and failed avatars fall
        // back to log_icon_normal.
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 acts; the request code is not checked. A row shown as "1" or "3"
        // sends an unfollow, and any other status sends a follow.
        if (resultCode == 1) {
            FansAndFollowBean fansAndFollowBean = fansList.get(clickedPosition);
            if (!TextUtils.isEmpty(clickedStatus)) {
                if (FOLLOW_REMOVE.equals(clickedStatus) || FOLLOW_FRIEND.equals(clickedStatus)) {
                    //取消关注
                    followUser(fansAndFollowBean.id, FOLLOW_REMOVE);
                } else {
                    //添加关注
                    followUser(fansAndFollowBean.id, FOLLOW_ADD);
                }
            } else {
                // An empty status is shown as "+Follow", so it adds a follow.
                followUser(fansAndFollowBean.id, FOLLOW_ADD);
            }
            //我是否有关注到当前用户
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && ApiConstants.CURRENT_USER.uid.equals(talentId)) {
                // The row's button reads followstatus when the viewer owns the list and
                // myfollowstatus otherwise, so the same field is flipped here: "1" or "3" becomes
                // "0", and anything else becomes "1". For example, "Friends" after confirming
                // becomes "0" and redraws as "+Follow". No notify happens here; finishQuery
                // refreshes rows for any 200 response whose code is not 27, such as the -1 used by
                // followUser.
                if (!TextUtils.isEmpty(clickedStatus)) {
                    if (FOLLOW_FRIEND.equals(clickedStatus) || FOLLOW_REMOVE.equals(clickedStatus)) {
                        fansAndFollowBean.followstatus = "0";//未关注粉丝
                    } else {//原来未关注
                        fansAndFollowBean.followstatus = "1";//已关注粉丝
                    }
                } else
                    fansAndFollowBean.followstatus = "1";
            } else {//不为当前登录用户的消息
                if (!TextUtils.isEmpty(clickedStatus)) {
                    if (FOLLOW_FRIEND.equals(clickedStatus) || FOLLOW_REMOVE.equals(clickedStatus)) {
                        //取消关注
                        fansAndFollowBean.myfollowstatus = "0";
                    } else {
                        fansAndFollowBean.myfollowstatus = "1";
                    }
                } else
                    fansAndFollowBean.myfollowstatus = "1";
            }
        }
    }

    /**
     * The toast is shown before the network check, so a user offline sees "followed" and then the
     * network error. Only a follow also uploads pending award tasks.
     */
    public void followUser(String userid, String isdelete) {
        if (FOLLOW_ADD.equals(isdelete)) {
            ExtraAwardTaskManager.uploadPendingTasks(getActivity().getApplicationContext(), ApiConstants.CURRENT_USER.uid);
            Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT).show();
        } else if (FOLLOW_REMOVE.equals(isdelete)) {
            Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
        }
        if (CommonUtils.isNetworkAvailable(getActivity())) {//网络是否连接
            reqParam.clear();
            JSONObject postJsonPar = new JSONObject();
            try {
                postJsonPar.put("userid", ApiConstants.CURRENT_USER.uid);
                postJsonPar.put("followuserid", userid);
                postJsonPar.put("isdelete", isdelete);
                // Request code -1 lands in finishQuery's non-27 branch, which only refreshes the
                // rows.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, postJsonPar.toString(), false, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
        // The "100" event is posted even when no request was sent.
        org.greenrobot.eventbus.EventBus.getDefault().post("100");
    }

    private void requestFans() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            reqParam.clear();
            // In follower mode, "myselfid" is added only when a logged-in viewer is looking at
            // someone else's list; type and pageno are sent as ints.
            if (TextUtils.equals(fromType, FROM_NORMAL)) {
                JSONObject postJsonPar = new JSONObject();
                try {
                    postJsonPar.put("userid", talentId);
                    if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        if (!ApiConstants.CURRENT_USER.uid.equals(talentId))
                            postJsonPar.put("myselfid", ApiConstants.CURRENT_USER.uid);
                    }
                    postJsonPar.put("type", 2);
                    postJsonPar.put("pageno", pageNo);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_LIST_PATH, postJsonPar.toString(), true, 27);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(fromType, FROM_NOTICE)) {
                JSONObject job = new JSONObject();
                try {
                    job.put("type", "8");
                    job.put("pageno", pageNo);
                    job.put("pagesize", "20");
                    job.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.NOTICE_INFO_LIST_PATH, job.toString(), true, 27);
            }
        }
    }

    @Override
    protected void finishQuery(String url, int requestCode) {
        super.finishQuery(url, requestCode);
        // A null response only shows a message; pageNo keeps any increment already made.
        if (url == null) {
            showMsg("Please try again later.", Toast.LENGTH_SHORT);
            return;
        }
        try {
            String returnCode = CommonUtils.getJsonValue(url, "code");
            if ("200".equals(returnCode)) {
                if (requestCode == 27) {
                    pendingList = JsonUtils2.parseList(
                            CommonUtils.getJsonValue(url, "info"),
                            new TypeToken<ArrayList<FansAndFollowBean>>() {
                            }.getType());
                    // An empty page hides the list and shows the "no followers" view only when
                    // no rows were loaded before.
                    if (pendingList == null || pendingList.isEmpty()) {
                        if (fansList.isEmpty()) {
                            notReadText.setText("Sorry, No Followers");
                            listView.setVisibility(View.GONE);
                            getView().findViewById(R.id.mView).setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.mView).setVisibility(View.GONE);
                        // A page shorter than the page size of 20 is the last one.
                        if (pendingList.size() < pageSize)
                            noMoreData = true;
                        // The page goes into both the adapter and fansList so that their positions
                        // stay aligned.
                        adapter.addList(pendingList);
                        adapter.notifyDataSetChanged();
                        fansList.addAll(pendingList);
                    }
                } else {
                    // Non-27 codes (the follow request) only redraw rows, picking up status fields
                    // changed in onActivityResult.
                    adapter.notifyDataSetChanged();
                }
            } else {
                showMsg("Please try again later.", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 5 with 8 visible gives 13.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Paging needs two state changes at the bottom. With 20 rows and row 19 visible, the first
        // change stores 19 and the child's y and returns. A second change with the same 19 and the
        // same y moves pageNo to 2 and requests it. A mismatch in only one of the two falls
        // through to the reset.
        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
            View lastChildView = absListView.getChildAt(absListView.getChildCount() - 1);
            if (lastChildView != null) {
                int[] location = new int[2];
                lastChildView.getLocationOnScreen(location);
                int lastChildBottom = location[1];
                if (absListView.getLastVisiblePosition() != lastPosition &&
                        lastTop != lastChildBottom) {
                    lastPosition = absListView.getLastVisiblePosition();
                    lastTop = lastChildBottom;
                    return;
                } else if (absListView.getLastVisiblePosition() == lastPosition &&
                        lastTop == lastChildBottom) {
                    if (!noMoreData) {//是否还有下一页
                        pageNo++;
                        requestFans();//请求数据
                    }
                }
            }
        }
        lastPosition = 0;
        lastTop = 0;
    }

    class FansAdapter extends BaseListAdapter<FansAndFollowBean> {
        @Override
        public int getCount() {
            // Guards a null backing list so an unset adapter shows 0 rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getContentView() {
            return R.layout.listview_talent;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            FansAndFollowBean fansAndFollowBean = list.get(position);
            TextView itemName = getView(convertView, R.id.item_name);
            TextView itemContent = getView(convertView, R.id.item_content);
            ImageView itemIcon = getView(convertView, R.id.item_icon);
            ImageView itemIconV = getView(convertView, R.id.item_icon_v);
            TextView addFollow = getView(convertView, R.id.item_add);
            ImageView user_typeV = getView(convertView, R.id.user_typeV);
            TextView user_level = getView(convertView, R.id.iv_level);
            // The viewer's own row hides its follow button; INVISIBLE keeps the button's space in
            // the layout.
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && ApiConstants.CURRENT_USER.uid.equals(fansAndFollowBean.id)) {
                addFollow.setVisibility(View.INVISIBLE);
            } else {
                addFollow.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(fansAndFollowBean.screenname)) {
                // The name width is the screen width less four 16dp margins and 130dp. For
                // example, 1080px at 3x density gives 1080 - 192 - 390 = 498px.
                itemName.setMaxWidth(screenWidth - DensityUtils.dpToPx(16) * 4 - DensityUtils.dpToPx(130));
                itemName.setText(fansAndFollowBean.screenname);
            }
            // A signature of the literal text "null" is shown as blank, the same as an empty one.
            if (TextUtils.isEmpty(fansAndFollowBean.signature) || "null".equals(fansAndFollowBean.signature)) {
                itemContent.setText("");
            } else {
                itemContent.setText(fansAndFollowBean.signature);
            }
            if (!TextUtils.isEmpty(fansAndFollowBean.profileimageurl))
                imageLoader.displayImage(fansAndFollowBean.profileimageurl, itemIcon, imageOptions, null);
            else
                itemIcon.setImageResource(R.drawable.log_icon_normal);
            UserBadgeUtils.setUserTypeIcon(fansAndFollowBean.usertype, user_typeV);
            UserBadgeUtils.setUserLevelIcon(fansAndFollowBean.userlevel, user_level);
            user_level.setText("Lv" + fansAndFollowBean.userlevel);
            if (fansAndFollowBean.ismonthly) {
                itemIconV.setVisibility(View.VISIBLE);
            } else {
                itemIconV.setVisibility(View.GONE);
            }
            // The owner of the list sees each fan's followstatus, while other viewers see their
            // own relation in myfollowstatus.
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && ApiConstants.CURRENT_USER.uid.equals(talentId)) {
                updateFollowButton(position, addFollow, fansAndFollowBean.followstatus);
            } else {
                updateFollowButton(position, addFollow, fansAndFollowBean.myfollowstatus);
            }
        }

        /**
         * "3" shows grey "Friends", "1" shows grey "√Followed", and any other value, including
         * null and "0", shows orange "+Follow".
         */
        private void updateFollowButton(final int position, TextView addFollow, final String followstatus) {
            if (FOLLOW_FRIEND.equals(followstatus)) {
                addFollow.setTextColor(getActivity().getResources().getColor(R.color.C9));
                addFollow.setText("Friends");
            } else if (FOLLOW_REMOVE.equals(followstatus)) {
                addFollow.setTextColor(getActivity().getResources().getColor(R.color.C9));
                addFollow.setText("\u221aFollowed");
            } else {
                addFollow.setTextColor(getActivity().getResources().getColor(R.color.orange));
                addFollow.setText("+Follow");
            }
            addFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //未登录
                    if (CommonUtils.isUidEmpty(ApiConstants.CURRENT_USER.uid)) {
                        // A logged-out user is sent to login, and no follow state is recorded.
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        Toast.makeText(getActivity(), getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
                    } else {
                        // The row and the status it displayed are stored before the dialog opens,
                        // because onActivityResult relies on them to pick the bean and the action.
                        clickedPosition = position;
                        clickedStatus = followstatus;
                        Intent intent = new Intent(getActivity(), CancelDialogActivity.class);
                        intent.putExtra("nowfollowstatus", followstatus);
                        // The dialog receives the current status; its result arrives in
                        // onActivityResult, where result code 1 applies the change.
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }
    }
}
