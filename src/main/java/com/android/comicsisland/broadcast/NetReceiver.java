/*
 * Listens for connectivity-change broadcasts and sorts the active network into the shared
 * AppConstants.networkType string: "wifi", "unwifi" for the listed mobile subtypes, or
 * "notavailable". onReceive filters the action and hands off to checkNetworkState. On Wi-Fi,
 * checkNetworkState also calls resumeDownloads, which starts the download service when the
 * BOOK_INFO table holds rows whose STATES is not 7. With no connection, a short toast may show,
 * gated by three AppUtils checks. Any exception from the check is caught and printed in onReceive,
 * so none leaves the receiver.
 */
package com.android.comicsisland.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.AppUtils;
import com.comics.hotoon.oversea.R;

public class NetReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
		// The literal is the platform's connectivity-change action; any other action is ignored.
		if (TextUtils.equals(intent.getAction(),
				"android.net.conn.CONNECTIVITY_CHANGE")) {
				try {
					checkNetworkState(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		}
	}
	
	private void resumeDownloads(Context context){
		Cursor cursor = null;
        try{
        	DatabaseOperator operator = DatabaseOperator.getInstance(context);
    		operator.open();
            // Any row whose STATES differs from 7 is enough to start the service; only the row
            // count decides, and the rows themselves are never read.
            cursor = operator.rawQuery("select * from BOOK_INFO where STATES <>7", null);
            if(cursor.getCount() > 0){
	            Intent serviceInt = new Intent("com.android.comicsisland.download.DownloadService");
	            // Setting the package keeps this from being an implicit service intent, so only a
	            // service in this app's own package can receive it.
	            serviceInt.setPackage(context.getPackageName());
	            serviceInt.putExtra("type", 5);
	            context.startService(serviceInt);
            }
        }catch (Exception e) {
        	e.printStackTrace();
        }finally{
            // The cursor is closed in finally, so it is released whether the query returns rows,
            // returns none or throws after opening.
            if(cursor != null){
            	cursor.close();
            }
        }
	}
	
	public void  checkNetworkState(Context context) {
		ConnectivityManager conn= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conn.getActiveNetworkInfo();
		// A network that is still connecting counts as connected here, so networkType can be set
		// before traffic can flow.
		if(ni != null && ni.isConnectedOrConnecting()){
		switch(ni.getType()){
        case ConnectivityManager.TYPE_MOBILE:
        	AppUtils.isReadingOnMobileData(context);
            // Every 2G, 3G and LTE subtype listed maps to the same "unwifi" value; any other
            // mobile subtype, such as an unknown one, falls to default and becomes "notavailable".
            switch (ni.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE://2g
                	AppConstants.networkType = "unwifi";
                	break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA://3g
                	AppConstants.networkType = "unwifi";
                	break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                	//4g
                	AppConstants.networkType = "unwifi";
                	break;
            default:
            	AppConstants.networkType = "notavailable";
            	break;
            	}
            	break;  
        case ConnectivityManager.TYPE_WIFI:
        	AppConstants.networkType = "wifi";
        	// Only the Wi-Fi branch resumes downloads; a switch to mobile data never restarts them
        	// here.
        	resumeDownloads(context);
        	break;
        default:
        	AppConstants.networkType = "notavailable";
        	break;
        }
		}else{
			AppConstants.networkType = "notavailable";
			// The toast shows only when the app is in the foreground, isReadingOnMobileData
			// returns false and the splash activity is not on top.
			if(AppUtils.isAppInForeground(context)){
				if(!AppUtils.isReadingOnMobileData(context)){
					if(!AppUtils.isSplashActivityOnTop(context)){
						Toast.makeText(context, context.getString(R.string.net_not_connect), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
