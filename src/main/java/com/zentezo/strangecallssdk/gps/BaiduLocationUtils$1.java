package com.zentezo.strangecallssdk.gps;

import com.zentezo.strangecallssdk.utils.StrangeLog;

// 等待10秒后停止定位
class BaiduLocationUtils$1 implements Runnable{
	BaiduLocationUtils owner;
	@Override
	public void run() {
		try {
			// 10000 ms is 10 s. If the sleep is interrupted, that is logged and the stop still
			// runs right away.
			Thread.sleep(10000);
		} catch (Throwable e) {
			
			StrangeLog.b("locationUtils", "Sleep:"
					+ e.toString());
		}
		StrangeLog.b("locationUtils", "Sleep timeout:"
				+ owner.locationClient);
		owner.stopLocation();
	}

}
