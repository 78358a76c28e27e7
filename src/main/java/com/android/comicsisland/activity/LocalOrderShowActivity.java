/*
 * Lists the current user's recent pay orders, read from a JSON file kept under the app's external
 * files directory. onCreate sets up the title, back button and a RecyclerView with its adapter,
 * then starts loadThread. That thread reads and parses the file off the main thread and signals
 * handler, which passes the list to the adapter on the main thread. The orders field is the state
 * the two share, and onClick clears handler before finishing.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.PayOrderAdapter;
import com.android.comicsisland.bean.PayOrderBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LocalOrderShowActivity extends Activity implements View.OnClickListener{
    PayOrderAdapter adapter;
    List<PayOrderBean> orders;

    ImageView backButton;
    TextView titleView;
    RecyclerView recyclerView;
    /**
     * Started only from onCreate; a Thread object can be started once only, so each activity
     * instance loads its orders one time.
     */
    Thread loadThread = new Thread(){
        public void run() {
            // Reads comicisland/<uid>/lateMonthOrder.json, so ApiUrls.CURRENT_USER must be set
            // before this runs.
            String result = DownloadFileUtils.readTextFile(getExternalFilesDir("").getPath() +"/comicisland/"+ApiUrls.CURRENT_USER.uid,"lateMonthOrder.json");
            Type type = new TypeToken<List<PayOrderBean>>() {
            }.getType();
            // Parsed into a List<PayOrderBean> using the TypeToken's generic type; written here on
            // the worker thread and read in handleMessage.
            orders=JsonUtils2.fromJson(result,type);
            // The handler is cleared once the screen is closed
            Handler currentHandler = handler;
            // Checking a local copy means a null written by onClick between the check and the send
            // cannot be dereferenced.
            if (currentHandler != null) {
                currentHandler.sendEmptyMessage(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localordershow);
        backButton=(ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView=(TextView)findViewById(R.id.title);
        titleView.setText(getString(R.string.title_activity_local_order_show));
        recyclerView=(RecyclerView)findViewById(R.id.localOrder_recyclerview);
        adapter = new PayOrderAdapter(R.layout.layout_localorder_item);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadThread.start();
    }



    /**
     * Created during field initialization on the main thread, so handleMessage runs there; a null
     * or empty list leaves the adapter unchanged.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message message){
            if(orders!=null&&orders.size()>0) {
                adapter.setData(orders);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Clearing the handler stops a load that finishes late from posting to a closed screen.
        handler=null;
        finish();
    }
}
