/*
 * Wraps Android Toast calls behind one global switch, enabled; every method except showCustomToast
 * does nothing while it is false. There are text and resource-id variants in short and long
 * durations, and positioned variants that map POSITION_TOP, CENTER or BOTTOM to a Gravity with x
 * and y offsets. showCustomToast shows a centered layout with an image and two lines of text. The
 * many show* aliases forward to these methods and add no behaviour of their own.
 */
package com.android.comicsisland.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comics.hotoon.oversea.R;

/**
 * Toast统一管理类
 */
public class ToastUtil {
    
    /**
     * Private and throwing, so the class is used only through its static methods.
     */
    private ToastUtil()
    {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }
      
    /**
     * 是否需要弹出Toast
     */
    public static boolean enabled = true;
      
    /**
     * 短时间显示Toast信息
     * @param context Context
     * @param message 显示消息
     */
    public static void showShort(Context context,CharSequence message){
        if(context!=null && enabled ){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 短时间显示Toast信息
     * @param context Context
     * @param strId 显示消息的资源id
     */
    public static void showShortRes(Context context, int strId){
        // Unlike showShort, only enabled is checked here; the context is passed straight to
        // Toast.makeText.
        if(enabled ){
            Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The names show, showToast, showText, showTip, showMessage and showSuccess that callers use
     * all give the short toast; showRes the short one from a resource id.
     */
    public static void show(Context context, CharSequence message) { showShort(context, message); }
    public static void showToast(Context context, CharSequence message) { showShort(context, message); }
    public static void showText(Context context, CharSequence message) { showShort(context, message); }
    public static void showTip(Context context, CharSequence message) { showShort(context, message); }
    public static void showMessage(Context context, CharSequence message) { showShort(context, message); }
    public static void showSuccess(Context context, CharSequence message) { showShort(context, message); }
    public static void showRes(Context context, int strId) { showShortRes(context, strId); }
    /**
     * Forwards to showShortResAtPosition, which shows the toast for Toast.LENGTH_LONG.
     */
    public static void showWithOffset(Context context, int resId, int position, int x, int y) { showShortResAtPosition(context, resId, position, x, y); }

    /**
     * 长时间显示Toast信息
     * @param context Context
     * @param message 显示消息
     */
    public static void showLong(Context context,CharSequence message){
        if(context!=null && enabled ){
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 长时间显示Toast信息
     * @param context Context
     * @param strId 显示消息的资源id
     */
    public static void showLongRes(Context context, int strId){
        if(context!=null && enabled ){
            Toast.makeText(context, strId, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Position codes for the *AtPosition methods; any other value leaves the toast's default
     * gravity, and x and y are then unused.
     */
    public final static int POSITION_TOP = 1; 
    public final static int POSITION_CENTER = 2; 
    public final static int POSITION_BOTTOM = 3;
    /**
     * 长时间显示指定位置的Toast
     * @param context Context
     * @param message 显示消息
     */
    public static void showShortAtPosition(Context context,String message, int position,int x ,int y){
        if(context!=null && enabled ){
            // This Toast is replaced on the next line by the one makeText returns, and that one is
            // shown.
            Toast toast = new Toast(context);
            toast = Toast.makeText(context,message,Toast.LENGTH_LONG);
            // Example: POSITION_TOP with x = 0 and y = 100 places the toast at the top edge,
            // offset 100 pixels down.
            switch (position) {
            case POSITION_TOP:
                toast.setGravity(Gravity.TOP, x, y);
                break;
            case POSITION_CENTER:
                toast.setGravity(Gravity.CENTER, x, y);
                break;
            case POSITION_BOTTOM:
                toast.setGravity(Gravity.BOTTOM, x, y);
                break;
            }
            toast.show();
        }
    }
    
    /**
     * 长时间显示指定位置的Toast
     * @param context Context
     * @param resId 显示消息的资源id
     */
    public static void showShortResAtPosition(Context context,int resId, int position,int x ,int y){
        if(context!=null && enabled ){
            Toast toast = new Toast(context);
            toast = Toast.makeText(context,resId,Toast.LENGTH_LONG);
            switch (position) {
            case POSITION_TOP:
                toast.setGravity(Gravity.TOP, x, y);
                break;
            case POSITION_CENTER:
                toast.setGravity(Gravity.CENTER, x, y);
                break;
            case POSITION_BOTTOM:
                toast.setGravity(Gravity.BOTTOM, x, y);
                break;
            }
            toast.show();
        }
    }

    /**
     * 短时间显示指定位置的Toast
     * @param context Context
     * @param message 显示消息
     */
    public static void showLongAtPosition(Context context,String message, int position,int x ,int y){
        if(context!=null && enabled ){
            Toast toast = new Toast(context);
            // The duration here is Toast.LENGTH_SHORT, matching the Javadoc above rather than the
            // method name.
            toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
            switch (position) {
            case POSITION_TOP:
                toast.setGravity(Gravity.TOP, x, y);
                break;
            case POSITION_CENTER:
                toast.setGravity(Gravity.CENTER, x, y);
                break;
            case POSITION_BOTTOM:
                toast.setGravity(Gravity.BOTTOM, x, y);
                break;
            }
            toast.show();
        }
    }
    
    /**
     * 短时间显示指定位置的Toast
     * @param context Context
     * @param resId 显示消息的资源id
     */
    public static void showLongResAtPosition(Context context,int resId, int position,int x ,int y){
        if(context!=null && enabled ){
            Toast toast = new Toast(context);
            toast = Toast.makeText(context,resId,Toast.LENGTH_SHORT);
            switch (position) {
            case POSITION_TOP:
                toast.setGravity(Gravity.TOP, x, y);
                break;
            case POSITION_CENTER:
                toast.setGravity(Gravity.CENTER, x, y);
                break;
            case POSITION_BOTTOM:
                toast.setGravity(Gravity.BOTTOM, x, y);
                break;
            }
            toast.show();
        }
    }
    
    /**
     * Ignores enabled and shows only when context is non-null. resId is used as the image's
     * background drawable, not as a string, and both texts are set as given.
     */
    @SuppressLint("InflateParams") public static void showCustomToast(Context context,int resId,String textContent1,String textContent2){
        if(context!=null){
            Toast toast = new Toast(context);
        	LayoutInflater inflater = LayoutInflater.from(context); 
            View view= inflater.inflate(R.layout.view_toast,null); 
            TextView textView1 = (TextView) view.findViewById(R.id.textView1);
            TextView textView2 = (TextView) view.findViewById(R.id.textView2);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setBackgroundResource(resId);
            textView1.setText(textContent1);
            textView2.setText(textContent2);
            // The toast shown is this one, built without text so the inflated view supplies all
            // its content; the one made above is not used.
            toast = new Toast(context);
            // Centered with no offset and shown for Toast.LENGTH_LONG.
            toast.setGravity(Gravity.CENTER, 0, 0); 
            toast.setDuration(Toast.LENGTH_LONG); 
            toast.setView(view); 
            toast.show();
        }
    }
}
