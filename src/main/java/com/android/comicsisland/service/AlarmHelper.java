/*
 * Schedules and cancels a repeating alarm that starts a Service class with an action every
 * pollTime seconds.
 */
package com.android.comicsisland.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮循定时器
 */
public class AlarmHelper {
	
	/**
	 * 开启定时器
	 * @param context
	 * @param pollTime (单位:s)
	 */
	public static void startRepeatingAlarm(Context context, int pollTime, Class<?> cls, String action){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Fires first at the current elapsed time, then every pollTime seconds, so 60 gives 60000
		// ms. ELAPSED_REALTIME does not wake a sleeping device.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), pollTime*1000, pendingIntent);
	}
	
	// 关闭定时器
	public static void cancelAlarm(Context context, Class<?> cls, String action){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Same request code, class and action as startRepeatingAlarm, so this PendingIntent
		// matches the scheduled one and cancel removes that alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.cancel(pendingIntent);
	}
}
