/*
 * Lists the sound names in Constant.soundList and marks the one that matches the ring saved in the
 * application's reminder settings. Constant.ringMap turns a name into its ring string, which is
 * what gets saved and, for every row but the first, played. Tapping a row saves that ring through
 * IMDao, plays it once with a new MediaPlayer and refreshes the list so the check mark moves. The
 * owning activity calls releasePlayer when it is destroyed.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWTUtils;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.adapter.CommonAdapter;
import com.bramero.vwechat.ui.setting.IMDao;

public class ChooseSoundAdapter extends CommonAdapter {
	private MediaPlayer mediaPlayer;
	private String currentRing;
	private NewsInRemindBean remindBean;
	private IMDao imDao;

	public ChooseSoundAdapter(Context context) {
		super(context, R.layout.view_choose_sound_item);
		initSelectedRing(context);
	}

	@Override
	public int getCount() {
		return Constant.soundList.size();
	}

	@Override
	public String getItem(int position) {
		return Constant.soundList.get(position);
	}

	/**
	 * If no ring is saved yet, the default is written back, so the stored settings and currentRing
	 * agree from the first bind.
	 */
	private void initSelectedRing(Context context) {
		imDao = IMDao.getInstance();
		remindBean = VWeChatApplication.getInstance().getNewsInRemindBean();
		if (VWTUtils.isNullOrEmpty(remindBean.getRing())) {
			remindBean.setRing(Constant.SOUND_DEFAULT);
			imDao.saveNewsInRemind(remindBean);
		}
		currentRing = remindBean.getRing();
	}

	/**
	 * Setting the field to null after release makes repeated calls do nothing.
	 */
	public void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public BaseViewHolder createViewHolder(View parent) {
		return new ViewHolder(parent);
	}

	class ViewHolder extends BaseViewHolder {
		private Button soundButton;

		public ViewHolder(View convertView) {
			super(convertView);
			soundButton = (Button) convertView.findViewById(R.id.btn_sound);
		}

		@Override
		protected void bindView(final int position, View convertView, ViewGroup parent) {
			soundButton.setText(getItem(position));
			// This is a prefix match: a row is marked when its mapped ring starts with
			// currentRing. The else branch clears the drawable because rows are recycled and would
			// otherwise keep another row's mark.
			if (Constant.ringMap.get(getItem(position)).startsWith(currentRing)) {
				soundButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_selected, 0);
			} else {
				soundButton.setCompoundDrawables(null, null, null, null);
			}
			soundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					currentRing = Constant.ringMap.get(getItem(position));
					remindBean = VWeChatApplication.getInstance().getNewsInRemindBean();
					remindBean.setRing(currentRing);
					imDao.saveNewsInRemind(remindBean);
					// Any preview still held is released before a new player is built, so taps
					// never stack players.
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = new MediaPlayer();
					Uri alert = null;
					// Row 0 plays the system default notification sound instead of parsing its
					// mapped ring.
					if (position == 0) {
						alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					} else {
						alert = Uri.parse(currentRing);
					}
					try {
						mediaPlayer.setDataSource(ChooseSoundAdapter.this.context, alert);
						// prepare is synchronous, so start can follow right away. A source that
						// fails to load only prints the stack trace, and start is still tried.
						mediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
						}
					});
					try {
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Rebinding every row with the new currentRing moves the mark to the tapped
					// row.
					notifyDataSetChanged();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}
}
