package com.bramero.vwechat.view.customeravatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a group's avatar in a list row: the view gets the avatar once it is built, unless the row
 * has been given to another group meanwhile (the view's tag holds the group it shows).
 */
public class GroupAvatarOp {

	private static GroupAvatarOp instance;

	private final Context context;

	private GroupAvatarOp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GroupAvatarOp getSelf(Context context) {
		if (instance == null) {
			instance = new GroupAvatarOp(context);
		}
		return instance;
	}

	/**
	 * position and count place the row in its list; they don't change the avatar.
	 */
	public void setGroupAvatarForListView(int position, int count, String memberIds, final ImageView imageView,
										  final String groupId) {
		imageView.setTag(groupId);
		GroupAvatarOpT.getInstance(context).loadGroupAvatar(imageView, groupId, memberIds,
				new GroupAvatarOpT.ResultCallback() {
					@Override
					public void onAvatarLoaded(final ImageView view, final Bitmap bitmap) {
						view.post(new Runnable() {
							@Override
							public void run() {
								if (groupId.equals(view.getTag())) {
									view.setImageBitmap(bitmap);
								}
							}
						});
					}
				});
	}
}
