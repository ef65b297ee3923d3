/*
 * Builds a toast whose view is the new_data_toast layout stretched to the full screen width, with
 * the given text, pinned near the top of the screen. It can also play a sound each time it is
 * shown. create() prepares the view, duration and position, and show() plays the raw newdatatoast
 * sound only when playSound was true at construction.
 */
package com.bramero.vwechat.view.workCircleListView;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;

public class NewDataToast extends Toast{
	
	/**
	 * Holds the player from the most recent show() that played a sound; the completion listener
	 * releases that player once playback ends.
	 */
	private MediaPlayer mediaPlayer;
	private boolean playSound;
	private Context context;
	
	/**
	 * 创建提示框，playSound 为 true 时显示时播放提示音
	 */
	public NewDataToast(Context context,boolean playSound) {
		super(context);
		this.playSound = playSound;
		this.context = context;
	}
	
	public static NewDataToast create(Context context, CharSequence content, boolean playSound) {
		NewDataToast result = new NewDataToast(context,playSound);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		View lienarlayout = inflater.inflate(R.layout.new_data_toast, null);
		// Setting the minimum width to the display width makes the toast span the whole screen
		// instead of wrapping its text.
		lienarlayout.setMinimumWidth(metrics.widthPixels);
		
		TextView TextView01 = (TextView) lienarlayout.findViewById(R.id.new_data_toast_message);
		TextView01.setText(content);
		
		result.setView(lienarlayout);
		result.setDuration(600);
		
		// The vertical offset is 50 dp converted to pixels, so a density of 2.0 gives 100 px below
		// the top edge.
		result.setGravity(Gravity.TOP, 0, (int)(metrics.density * 50));
		
		return result;
	}
	
	@Override
	public void show() {
		super.show();
		if(playSound){
			// A new player is created on every show(), so showing the same toast twice plays the
			// sound twice with two separate players.
			mediaPlayer = MediaPlayer.create(context, R.raw.newdatatoast);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		}
	}
}
