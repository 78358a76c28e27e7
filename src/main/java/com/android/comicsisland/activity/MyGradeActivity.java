/*
 * Shows the user's level, experience progress and VIP state, fetched from the server each time the
 * screen resumes. onCreate reads the user id extra and binds views and click handlers. onResume
 * then calls loadGradeInfo, whose success callback passes the JSON to showGrade. showGrade stores
 * the parsed strings in fields, fills the daily-experience list and calls updateViews, which turns
 * those fields into text and a progress value. Clicks either finish the screen or open the task
 * center or the VIP ordering screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.ExpConfigAdapter;
import com.android.comicsisland.bean.ExpConfigBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.w.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的等级等信息页面
 */
public class MyGradeActivity extends BaseActivity implements View.OnClickListener{

    private Button bt_back;//返回按钮
    private TextView tv_openvip;//开通vip按钮
    private ProgressBar pb_process;//等级进度
    private TextView tv_goto_taskcenter;//去做任务
    private TextView tv_current_grade;//当前等级
    private TextView tv_next_grade;//下一等级
    private TextView tv_expvalue;//经验值变化情况
    private RecyclerView rlv_expconfiglist;//每日经验获取累计构成
    private TextView tv_daily_complete_task;//每日基础任务描述

    private String userId;//userid
    private String isVip;//是否为vip
    private String nextLevelExp;//下级经验
    private String level;//等级
    private String nextLevel;//下一级等级
    private String expValue;//当前经验

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_grade);
        readExtras();
        findViews();
        bindListeners();
    }

    private void readExtras() {
        userId = getIntent().getStringExtra("user_id");
    }

    private void bindListeners() {
        bt_back.setOnClickListener(this);
        tv_openvip.setOnClickListener(this);
        tv_goto_taskcenter.setOnClickListener(this);
    }

    private void findViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        tv_openvip = (TextView) findViewById(R.id.tv_openvip);
        pb_process = (ProgressBar) findViewById(R.id.pb_process);
        tv_goto_taskcenter = (TextView) findViewById(R.id.tv_goto_taskcenter);
        tv_current_grade = (TextView) findViewById(R.id.tv_current_grade);
        tv_next_grade = (TextView) findViewById(R.id.tv_next_grade);
        tv_expvalue = (TextView) findViewById(R.id.tv_expvalue);
        rlv_expconfiglist = (RecyclerView) findViewById(R.id.rlv_expconfiglist);
        tv_daily_complete_task = (TextView) findViewById(R.id.tv_daily_complete_task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.tv_goto_taskcenter://跳转到任务中心
                Intent intent;
                intent = new Intent(MyGradeActivity.this,TaskCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_openvip://跳转到会员开通页面
                OrderVipActivity.launch(MyGradeActivity.this,"1",false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the values again whenever the user comes
        // back to this screen, for example from the task center or the VIP screen.
        loadGradeInfo();
    }

    private void loadGradeInfo() {
        RequestApi.requestUserById(this, userId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String result) {
                showGrade(result);
            }
            // A failed request is ignored, so the views keep their previous content, or the layout
            // defaults on first load.
            @Override
            public void onResponseFail(Throwable e, String msg) {
            }
        });
    }

    private void showGrade(String result) {
        try {
            // Nothing is updated unless the response code is exactly the string "200" and info is
            // non-empty. Any exception while parsing is only printed.
            if("200".equals(CommonUtils.getJsonValue(result, "code"))){
                String info = CommonUtils.getJsonValue(result, "info");
                if(!CommonUtils.isEmpty(info)){
                    level = CommonUtils.getJsonValue(info,"level");//等级
                    String expconfiglist = CommonUtils.getJsonValue(info,"expconfiglist");//每日经验总额构成
                    Type tKtopics = new TypeToken<ArrayList<ExpConfigBean>>(){}.getType();
                    if(!TextUtils.isEmpty(expconfiglist)){
                        List<ExpConfigBean> list = JsonUtils2.fromJson(expconfiglist,tKtopics);
                        // An empty or null list leaves the previous list and task text in place.
                        if(list != null && list.size() > 0){
                            showExpConfigs(list);
                        }
                    }
                    isVip = CommonUtils.getJsonValue(info,"IsVip");//是否为vip，true或false
                    nextLevelExp = CommonUtils.getJsonValue(info,"nextlevelexp");//升级所需经验
                    nextLevel = CommonUtils.getJsonValue(info,"nextlevel");//下个等级
                    expValue = CommonUtils.getJsonValue(info,"expvalue");//当前经验值
                    updateViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExpConfigs(List<ExpConfigBean> list) {
        // list.size()+1 is integer addition done before the string is joined, so three config
        // entries give "4.完成...", numbering this task after them.
        tv_daily_complete_task.setText(list.size()+1+".完成福利中心的相关经验任务");
        // Each successful load installs a new adapter and layout manager, replacing the earlier
        // ones.
        ExpConfigAdapter adapter = new ExpConfigAdapter(R.layout.item_layout_expconfiglist);
        adapter.setData(list);
        rlv_expconfiglist.setLayoutManager(new LinearLayoutManager(this));
        rlv_expconfiglist.setNestedScrollingEnabled(false);
        rlv_expconfiglist.setAdapter(adapter);
    }

    private void updateViews() {
        try {
            if(!TextUtils.isEmpty(expValue) && !TextUtils.isEmpty(nextLevelExp)){
                //expvalue/nextlevelexp
                tv_expvalue.setText(expValue+"/"+nextLevelExp);
                // Multiplying by 1d forces floating-point division, so 30/120 gives 0.25 and a
                // progress of 25. A nextlevelexp of "0" yields Infinity or NaN instead of an
                // exception, and both go to the else branch.
                double temp = (Integer.parseInt(expValue))/(Integer.parseInt(nextLevelExp)*1d);
                // Ratios of 1 or more are clamped to 100.
                if(temp < 1){
                    pb_process.setProgress((int) (100*temp));
                }else{
                    pb_process.setProgress(100);
                }
            }
            if(!TextUtils.isEmpty(level)){
                tv_current_grade.setText("Lv"+level);
                // Levels below 20 show the following level, so "7" gives "Lv8". A level of 20 or
                // more shows "LvMAX".
                if(Integer.parseInt(level) < 20){
                    tv_next_grade.setText("Lv"+(Integer.parseInt(level)+1));
                }else {
                    tv_next_grade.setText("LvMAX");
                }
            }

            // Only the exact string "true" counts as VIP. Null or any other value shows
            // "activate".
            if(TextUtils.equals("true",isVip)){
                tv_openvip.setText("renew");
            }else {
                tv_openvip.setText("activate");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
