/*
 * An AlertDialog for picking the download folder. Neither the constructors nor onCreate build its
 * content; InitView adds a title, an EditText holding curPath, and OK and Cancel buttons. With
 * flag 0, OK reads the edited path, creates or checks the folder with initDownPath, and on success
 * stores it under "DownloadPath"/"path" through PrefsUtils before showing a confirmation dialog.
 * With flag 1, the field is read-only and OK stores curPath unless it equals oldPath. The
 * confirmation's button closes it and finishes ChangePathActivity through ActivityStack.
 */
package com.android.comicsisland.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.ChangePathActivity;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.preferences.PrefsUtils;
import com.comics.hotoon.oversea.R;

import java.io.File;

public class EnterPathDialog extends AlertDialog {
	
	private Context context;
	private String oldPath;
	private String curPath;
	private boolean show;
	private int flag;// 0:编辑模式修改路径，1：初始化打开软件是改变路径
	/**
	 * Leaves both paths null and flag 0.
	 */
	public EnterPathDialog(Context context) {
		super(context);
		this.context = context;
	}
	public EnterPathDialog(Context context,String path,String oldPath,int f,boolean show) {
		super(context);
		this.context = context;
		this.curPath = path;
		this.oldPath = oldPath;
		this.show = show;
		this.flag = f;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void InitView(){
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		LinearLayout LLayout = new LinearLayout(context);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final EditText enterPath = new EditText(context);
		enterPath.setText(curPath);
		LLayout.addView(enterPath, llparams);
		LLayout.setGravity(Gravity.CENTER);
		if(flag == 1){
			// In mode 1 the path is only confirmed, so the field cannot take focus.
			enterPath.setFocusable(false);
			title.setText(context.getString(R.string.changepath_surepath));
		}else{
			title.setText(context.getString(R.string.changepath_inputpath));
		}
		setCustomTitle(title);
		setView(LLayout);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.bookrack_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch(flag){
					case 0:
						// Surrounding whitespace is trimmed before the folder check and before the
						// path is saved.
						curPath = enterPath.getText().toString().trim();
						boolean result = initDownPath(curPath);
						if(result){
							PrefsUtils.putString(context, "DownloadPath", "path", curPath);
							String str = String.format(context.getString(R.string.oldtonew), oldPath,curPath);
							dialogShow(str,show);
						}
						else{
							Toast.makeText(context, context.getString(R.string.changepath_notpath), Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						// oldPath must be non-null unless curPath is null too, since equals is
						// called on it.
						if(oldPath == curPath || oldPath.equals(curPath)){// 跟原来一样的话，保持不变
							Toast.makeText(context, context.getString(R.string.changepath_curr), Toast.LENGTH_SHORT).show();
						}else{
							PrefsUtils.putString(context, "DownloadPath", "path", curPath);
							String str = String.format(context.getString(R.string.oldtonew), oldPath,curPath);
							dialogShow(str,show);
						}
						break;
				}
				// Runs after every branch, so the input dialog also closes after the "not a path"
				// toast.
				dialog.dismiss();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Returns true when the path is an existing directory or mkdir created it; a missing parent
	 * gives false.
	 */
	public boolean initDownPath(String path){
		boolean result = false;
		try {
			File dj = new File(path);
			if(!dj.exists()){
				result = dj.mkdir();
			}else{
				result = dj.isDirectory();
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * show decides whether layout_text stays visible.
	 */
	private void dialogShow(String str,boolean show){
		// 获取Dialog布局
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_changepath_success,
				null);
		// 自定义Dialog
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// Shown first so the AlertDialog installs its window, whose content setContentView then
		// replaces.
		dialog.show();
		Window window = dialog.getWindow();
		// 设置布局
		window.setContentView(layout);

		WindowManager.LayoutParams params = window
				.getAttributes();
		// 设置Dialog的宽高
		params.width = (int) (window.getWindowManager()
				.getDefaultDisplay().getWidth() * 0.8f);
		window.setAttributes(params);

		((TextView) layout
				.findViewById(R.id.notification_text_success))
				.setText(str);
		LinearLayout layout_text = ((LinearLayout) layout
				.findViewById(R.id.layout_text_success));
		((Button) layout.findViewById(R.id.btn_cure))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ActivityStack.getInstance()
						.finishActivitiesOfClass(
								ChangePathActivity.class);
					}
				});
		if (show == false) {
			layout_text.setVisibility(View.GONE);
		}
	}
	
}
