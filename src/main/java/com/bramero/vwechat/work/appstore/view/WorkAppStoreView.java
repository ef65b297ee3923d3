/*
 * Declares what the app-store presenter may ask of its screen: show, update and close download
 * progress; confirm the network before a download; deliver loaded apps with their FTP details;
 * change attend state; control paging; and show messages.
 */
package com.bramero.vwechat.work.appstore.view;

import android.app.Activity;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;

import java.util.List;

public interface WorkAppStoreView {
	void dismissDownloadDialog();

	void showDownloadDialog();

	void clearApps();

	void checkNetworkAndDownload();


	Activity getHostActivity();

	void updateDownloadProgress(int progress,double size,double downloadSize);

	void openBrowserDownload(CollectionAppDTO appDTO);

	void onAppsLoaded(List<SquareInfoDTO> appDTOList, String ftpPassword, String ftpUser, String ftpPort, String ftpIp);

	void attendApp(SquareInfoDTO app);

	void updateAttendState(String appId,int attendState);

	void setNoMoreData(boolean noMore);

	void setNeedRefresh(boolean b);

	void showToast(String s);



}
