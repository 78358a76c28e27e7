/*
 * Lists the current user's automatic VIP renewal channels fetched from the server and lets each
 * one be cancelled or opened for purchase. onCreate sets up the list and calls
 * requestAutoBuyBooks, whose success response goes to showAutoBuyBooks. Clicking a row's state
 * view runs stateClickListener. A signed channel goes through confirmCancel, cancelAutoBuy and
 * handleCancelResponse, while an unsigned one goes to goToOrderVip. After a successful cancel,
 * updateEmptyState shows the empty view once no channel in the adapter is still signed.
 */
package com.android.comicsisland.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.AutoBuyChannelAdapter;
import com.android.comicsisland.bean.AutoBuyChannelBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.peltario.txtreaderlib.widget.LoadingDialog;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DialogUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.TextTipDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 自动开通vip设置界面
 **/
public class AutoBuyVipSettingActivity extends BaseActivity {
    private Button backButton;
    private View emptyView;
    private TextView openVipView;
    private RecyclerView recyclerView;
    private DatabaseOperator autoBuyDb;
    /**
     * Holds the dialog created by the latest showProgress call. It stays null if showProgress
     * never ran, and dismissProgress passes whatever value it holds to DialogUtils.
     */
    private ProgressDialog progressDialog2;
    private AutoBuyChannelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autobuyvip_setting);
        autoBuyDb = DatabaseOperator.getInstance(this);
        autoBuyDb.open();
        recyclerView = (RecyclerView) findViewById(R.id.support_recyclerview);
        adapter = new AutoBuyChannelAdapter(R.layout.layout_autobuyvip_item);

        // stateClickListener casts the clicked view's tag to Integer and uses it as the row
        // position, so the view with this id must carry that tag in each row.
        adapter.setChildClickListener(R.id.autobuyVipChannel_state, stateClickListener);

        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        emptyView = findViewById(R.id.autobuyVipChannel_emptyLay);
        openVipView = (TextView) findViewById(R.id.autobuyVipChannel_openVip);
        requestAutoBuyBooks();
    }

    public void requestAutoBuyBooks() {
        // The failure callback does nothing, so after a failed request the list stays empty and
        // the empty view keeps its layout visibility.
        RequestApi.requestBookPartDownload(this,  ApiUrls.CURRENT_USER.uid, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                showAutoBuyBooks(response);
            }

            @Override
            public void onResponseFail(Throwable e, String response) {
            }
        });
    }

    public void showAutoBuyBooks(String responseString) {
        String code = CommonUtils.getJsonValue(
                responseString, "code");
        // Any code other than "200" leaves the screen unchanged. A null parse result shows the
        // empty view, but an empty non-null list hides it and shows no rows.
        if ("200".equals(code)) {
            Type collectAllIsLast = new TypeToken<List<AutoBuyChannelBean>>() {
            }.getType();
            List<AutoBuyChannelBean> list = (List<AutoBuyChannelBean>) JsonUtils
                    .fromJson(
                            CommonUtils.getJsonValue(responseString, "info"),
                            collectAllIsLast);
            if (list != null) {
                emptyView.setVisibility(View.GONE);
                adapter.setData(list);
            } else {
                showEmptyView();
            }
        }
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // Each call replaces the listener on the open-VIP text with a new one.
        openVipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goToOrderVip(null);
            }
        });
    }

    public View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            AutoBuyChannelBean bean = adapter.getItem(position);
            // A null item at that position makes the click do nothing.
            if (bean != null) {
                if (bean.isSigned()) {
                    confirmCancel(bean, position);
                } else {
                    goToOrderVip(bean);
                }
            }
        }
    };

    public void confirmCancel(final AutoBuyChannelBean bean, final int position) {
        final TextTipDialog tipDialog = new TextTipDialog(this);
        tipDialog.setTitle(getResources().getString(R.string.auto_buy_monthVip_cancel));
        tipDialog
                .setContent(getResources().getString(R.string.auto_buy_monthVipCancelInfo));
        tipDialog
                .setOkBtnText(getResources().getString(R.string.sureCancel));
        tipDialog.setCancelBtnText(getResources().getString(
                R.string.clickError));
        tipDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog
                .setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        tipDialog.dismiss();
                        cancelAutoBuy(bean, position);
                    }
                });
        tipDialog.show();
    }

    public void goToOrderVip(AutoBuyChannelBean bean) {
        // The same order screen opens whatever bean is passed, including null from the empty view.
        // Because this screen finishes here, the channel list is fetched again only when the
        // screen is reopened.
        OrderVipActivity.launch(this, "1", false);
        finish();

    }

    public void cancelAutoBuy(final AutoBuyChannelBean bean, final int position) {
        // The dialog is shown before the request and closed on both outcomes: directly on failure,
        // and first thing in handleCancelResponse on success.
        showProgress();
        RequestApi.requestAgreementUnsign(this, ApiUrls.CURRENT_USER.uid, bean.getChannelId(), new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                handleCancelResponse(response, position);
            }

            @Override
            public void onResponseFail(Throwable e, String response) {
                dismissProgress();
            }
        });

    }

    public void showProgress() {
        // No dialog is created once the activity is finishing; the back key can cancel it but a
        // touch outside cannot.
        if (!isFinishing()) {
            progressDialog2 = new LoadingDialog(this);
            progressDialog2.setCancelable(true);
            progressDialog2.setCanceledOnTouchOutside(false);
            progressDialog2.show();
        }
    }

    public void dismissProgress() {
        DialogUtils.dismissDialog(progressDialog2);
    }

    public void handleCancelResponse(String response, int position) {
        dismissProgress();
        String code = CommonUtils.getJsonValue(
                response, "code");
        if ("200".equals(code)) {
            emptyView.setVisibility(View.GONE);
            if (adapter != null && adapter.getItem(position) != null) {
                // a header view shifts the adapter positions by one
                int postion = adapter.getHeaderView() != null ? 1 : 0;
                adapter.getItem(position).updateSigned(false);

                // The data index and the adapter index differ by the header. With a header,
                // cancelling item 2 updates the bean at data index 2 but notifies adapter position
                // 3.
                adapter.notifyItemChanged(postion == 0 ? position : position + 1);

                updateEmptyState(adapter.getData());
            }
            ToastUtil
                    .showToast(this, getResources().getString(R.string.auto_buy_monthVip_cancel_suc));
        } else {
            // On a non-200 code the server's "code_msg" text is shown and nothing in the list
            // changes.
            ToastUtil.showToast(this,
                    CommonUtils.getJsonValue(
                            response, "code_msg"));
        }
    }

    public void updateEmptyState(List<AutoBuyChannelBean> adapteLists) {
        // Looks for any signed channel and stops at the first. For example, if only the
        // just-cancelled one of three channels was signed, none remain, so the empty view is shown
        // with its open-VIP link.
        boolean hashSigned = false;
        if (adapteLists != null) {
            for (AutoBuyChannelBean bean : adapteLists) {
                if (bean != null && bean.isSigned()) {
                    hashSigned = true;
                    break;
                }
            }
        }
        if (!hashSigned) {
            showEmptyView();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity is torn down so that it does not
        // outlive its window.
        dismissProgress();
        super.onDestroy();
    }
}
