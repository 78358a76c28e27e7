/*
 * Plays one of two GIF animations, chosen by the isMan flag, then notifies the listener and closes
 * itself when playback ends. The layout and animation are set up in onCreate, so playback starts
 * when the dialog is first shown, not at construction.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.android.comicsisland.widget.GifView;
import com.comics.hotoon.oversea.R;

public class RecommendSexDialog extends Dialog{

	private final boolean isMan;
	private boolean isShowHalfGif= false;
	private final SexChangeListener listerner;
	private int showHalfGifCount =0;
	/**
	 * Called only from onPlayEnd in the playback callback below.
	 */
	public interface SexChangeListener{
		void onPlayingHalfPercent();
	}
	
	
	/**
	 * listerner is called without a null check when playback ends, so a non-null listener is
	 * required.
	 */
	public RecommendSexDialog(Context context,boolean isMan,SexChangeListener listerner) {
		super(context, R.style.CommonDialog);
		this.isMan = isMan;
		this.listerner = listerner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.recommend_sex_dialog_view);
		
		GifView gifView = (GifView) findViewById(R.id.commend_loadGif);
		gifView.play(1);
		gifView.setGifResource(isMan?R.drawable.boy_girl:R.drawable.girl_boy,new GifView.OnPlayListener() {
			
			@Override
			public void onPlayStart() {
			}
			
			@Override
			public void onPlaying(float progress) {
			}
			
			@Override
			public void onPlayRestart() {
			}
			
			@Override
			public void onPlayPause(boolean paused) {
			}
			
			// The listener is notified first. The dialog is then dismissed only if it is still
			// showing, so one the user already closed is not dismissed again.
			@Override
			public void onPlayEnd() {
				listerner.onPlayingHalfPercent();
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}
}
