/*
 * A single shared settings object reached through getInstance, which the nested holder creates on
 * first use. Both flag getters return false, and init, the two setters and update have empty
 * bodies.
 */
package com.bramero.vwechat.ui.strangediscern.model;

import android.os.Handler;

public class StrangeDiscernModel {

	public static StrangeDiscernModel getInstance() {
		return StrangeDiscernModelHolder.INSTANCE;
	}

	public boolean isDiscernEnabled() {
		return false;
	}

	public void init() {}

	public void setDiscernEnabled(boolean enabled) {}

	public boolean isAutoUpdate() {
		return false;

	}

	public void setAutoUpdate(boolean update) {}

	public void update(Handler handler, boolean forbidAutoUpdate) {}

	private static class StrangeDiscernModelHolder{
		private static StrangeDiscernModel INSTANCE = new StrangeDiscernModel();
	}

}
