/*
 * Shows a grid of the user's applications, in this order: apps listed by the server (flag 0),
 * installed apps read back from a local ACache record (flag 1), and a trailing "add" tile (flag
 * 2). onCreate loads the cached apps, registers a package add/remove receiver and starts
 * GetApplicationTask; its reply fills ftpAppList and the FTP settings, then builds the adapter.
 * Each rebuild of gridItems concatenates ftpAppList, cachedAppList and the add tile, so positions
 * below ftpAppList.size() are server apps. Taps open a detail screen, launch an app or open a
 * page, and long presses uninstall. Downloads run over FTP in DownLoadAsync, reporting progress
 * through progressHandler, while selectedPos links taps to later install and uninstall broadcasts.
 */
package com.bramero.vwechat.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ApplicationSquareActivity;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.applicationSequare.more.AppDetailActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MeApplicationAddActivity extends BaseActivity implements
			View.OnClickListener{
	
    private LinearLayout leftBtn;
    LinearLayout rightBtn;
    private TextView titleText;
    GridView gridView;
    LoadingDialog loadingDialog;
    /**
     * Raw display height in pixels, read in onCreate before initView; above 1900 the grid gets
     * four columns instead of three.
     */
    int screenHeight = 0;
    /**
     * Pattern "###.##" prints at most two decimals; used for the megabyte figures in the download
     * dialog.
     */
    private DecimalFormat sizeFormat;
    private IntentFilter intentFilter;
    /**
     * Index into gridItems of the last tapped or long-pressed tile. packageReceiver uses it to
     * decide which tile an install or uninstall broadcast belongs to.
     */
    private int selectedPos;
    private int pageIndex = 1;
    /**
     * Sent with pageIndex 1, so a single page of up to 100000 entries is requested.
     */
    private int pageSize = 100000;
    /**
     * Backing list of the adapter, rebuilt in the adapter constructor, in onRestart and on package
     * removal.
     */
    private List<Map<String, Object>> gridItems = new ArrayList<Map<String, Object>>();
    /**
     * Installed apps rebuilt from the cached record by loadInstalledApps, each with flag 1 and
     * is_installed 2.
     */
    private List<Map<String, Object>> cachedAppList = new ArrayList<Map<String, Object>>();
    /**
     * Server apps parsed by GetApplicationTask. gridItems.addAll copies references, so a status
     * written into one of these maps also shows in the grid after notifyDataSetChanged.
     */
    private List<Map<String, Object>> ftpAppList = new ArrayList<Map<String, Object>>();
    ApkListAdapter adapter;

    // FTP
    String ftpIp = "", ftpPort = "", ftpUser = "", ftpPwd = "";
    /**
     * Download directory created in onCreate; presetFile resolves every APK name against it.
     */
    private File presetDir;
    /**
     * Holds the installed-app record under Constant.APPLICATION. It is a ';'-separated list of
     * records, each a ','-separated field list with the package name first.
     */
    private ACache cache;
    /**
     * Kept so the download dialog's cancel listener can reach the running task.
     */
    private DownLoadAsync downLoadTask;
    /**
     * These three views and downloadDialog are assigned in showDownloadDialog and updated by
     * progressHandler.
     */
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView remoteSizeText;
    private Dialog downloadDialog;
    
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;
		}
		 NBSActionInstrumentation.onClickEventExit();
	}

    /**
     * Derives a status label for an app from the APK in the ApplicationPreset directory. No SD
     * card, a directory that cannot be created, or a missing file gives "download". A file whose
     * package is installed gives "watch". Any other file gives "install". The file name is the URL
     * text after the last '/', so "a/b/app.apk" looks for "app.apk".
     */
    private String getStatusText(String downUrl) {
        String fileName = "";

        // 判断是否存在SD卡
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            return getResources().getString(R.string.downLoad);
        } else {
            String dirPath = Constant.myApplicationPath + "/ApplicationPreset";
            File dir = new File(dirPath);
            // 判断某个路径下文件夹是否存在，如果不存在，就创建个目录
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return getResources().getString(R.string.downLoad);
                }
            }
            String apkUrl = downUrl;
            if (null != apkUrl && apkUrl.contains("/")) {
                int pos = apkUrl.lastIndexOf("/");
                fileName = apkUrl.substring(pos + 1);
            } else {
                fileName = downUrl;
            }
            File tempFile = new File(dir.getAbsolutePath() + '/' + fileName);
            // 判断文件是否存在
            if (!tempFile.exists()) {
                return getResources().getString(R.string.downLoad);
            } else {
                String pkgName = AppUtils.getPackageNameArchive(this,
                        tempFile.getPath());
                // An archive whose package name cannot be read still counts as "install"; an
                // exception while checking falls back to "download".
                try {
                    // 判断是否已经安装
                    if (pkgName == null) {
                        return getResources().getString(R.string.install);
                    } else if (AppUtils.isInstalled(this, pkgName)) {
                        return getResources().getString(R.string.watch);
                    } else {
                        return getResources().getString(R.string.install);
                    }
                } catch (Exception e) {
                    return getResources().getString(R.string.downLoad);
                }
            }
        }
    }

    /**
     * Returns the file only if its canonical path stays inside presetDir's canonical path,
     * otherwise null, including when canonicalisation throws IOException. For example,
     * "x/../../y.apk" resolves above presetDir and gives null, so every caller must handle null.
     */
    private File presetFile(String name) {
        File file = new File(presetDir.getAbsolutePath() + File.separator + name);
        try {
            // The trailing separator stops a sibling directory that shares the prefix, such as one
            // named "ApplicationPreset2", from passing the startsWith test.
            String base = presetDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Returns true only when an SD card path exists and fileName is present in the
     * ApplicationSquare directory. pruneInvalidApps uses it to keep records of uninstalled apps
     * whose file is still there.
     */
    private Boolean isSquareFileExists(String fileName) {
        // 判断是否存在SD卡
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            return false;
        } else {
            String dirPath = Constant.myApplicationPath + "/ApplicationSquare";
            File dir = new File(dirPath);
            File tempFile = new File(dir.getAbsolutePath() + '/'
                    + fileName);
            if (tempFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns name, version code, package, icon and is_delete=false for an installed package, and
     * an empty map otherwise. Callers use isEmpty() as the "not installed" test.
     */
    private Map<String, Object> getAppInfo(String pkg) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (AppUtils.isInstalled(this, pkg)) {
            map.put("app_name", AppUtils.getAppName(this, pkg));
            map.put("version_info", AppUtils.getVersionCode(this, pkg));
            map.put("package_info", pkg);
            map.put("app_icon", AppUtils.getAppIcon(this, pkg));
            map.put("is_delete", false);
        }
        return map;
    }

    /**
     * Rebuilds cachedAppList from the cached record. A record becomes a tile only when its second
     * field is "1", its package is not in the value stored under the key with "1" appended, and
     * the package is installed. The last field becomes app_id, so "com.a.b,1,7,x.apk,42" yields
     * package com.a.b and app_id 42.
     */
    private void loadInstalledApps() {
        cachedAppList.clear();
        // Pruning first means the string read next already lacks records of apps that are gone.
        pruneInvalidApps();
        String cacheAppStr = cache.getAsString(Constant.APPLICATION);
        if (cacheAppStr != null && !"".equals(cacheAppStr)) {
            String[] cacheApps = cacheAppStr.split(";");
            // A missing companion value becomes "" so the contains() test below can run; that test
            // is a substring match against the whole string.
            String cacheLostPackage = cache.getAsString(Constant.APPLICATION
                    + 1) == null ? "" : cache
                    .getAsString(Constant.APPLICATION + 1);
            for (int index = 0; index < cacheApps.length; index++) {
                try {
                    String status = cacheApps[index];
                    String[] appInfo = status.split(",");
                    // A record needs at least five fields. A shorter one is cut out of the stored
                    // string, the ";;" left behind is collapsed to ";", and the result is written
                    // back before moving on.
                    if (appInfo.length <= 4) {
                        // 记录字段不全，从缓存中移除
                        cacheAppStr = cacheAppStr.replaceAll(status, "");
                        cacheAppStr = cacheAppStr.replaceAll(";;", ";");
                        cache.put(Constant.APPLICATION, cacheAppStr);
                        continue;
                    }
                    Map<String, Object> man = new HashMap<String, Object>();
                    if ("1".equals(appInfo[1])
                            && !cacheLostPackage.contains(appInfo[0])) {
                        Map<String, Object> infoMap = getAppInfo(appInfo[0]);
                        if (!infoMap.isEmpty()) {
                            man.put("app_id", appInfo[appInfo.length-1]);
                            man.put("flag", 1);
                            man.put("is_installed", 2);
                            man.put("app_icon", infoMap.get("app_icon"));
                            man.put("package_info", appInfo[0]);
                            man.put("app_name", infoMap.get("app_name")
                                    .toString());
                            cachedAppList.add(man);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void bindListeners() {
        leftBtn.setOnClickListener(this);
    }

    /**
     * Shows the progress dialog and takes its bar and labels from the decor view. startDownload
     * calls this before starting the task so progressHandler has views to write to. Cancelling the
     * dialog sets the application-wide isBack flag and cancels downLoadTask.
     */
    private void showDownloadDialog() {
        downloadDialog = new DownLoadCustomDialog(this,
                R.style.dialogNeed);
        downloadDialog.show();
        View dialogView = downloadDialog.getWindow().getDecorView();
        progressBar = (ProgressBar) dialogView
                .findViewById(R.id.progresssBar_id);
        percentText = (TextView) dialogView
                .findViewById(R.id.down_percent_value);
        remoteSizeText = (TextView) dialogView
                .findViewById(R.id.down_remote_value);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downLoadTask != null) {
                    VWeChatApplication.getInstance().isBack = true;
                    downLoadTask.onCancelled();
                }
            }
        });
    }

    /**
     * Created during field initialisation, so it runs on the main thread. Each message carries a
     * ContinueFTP.MessageObj, and the percentage is downloaded divided by total, times 100, cast
     * to int. When downloadedSize equals a non-zero totalSize the quotient is 1, giving 100, which
     * closes the dialog.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
            int downCount = (int) ((obj.downloadedSize / obj.totalSize) * 100);
            progressBar.setProgress(downCount);
            percentText.setText(sizeFormat.format(obj.downloadedSize) + "M/");
            remoteSizeText.setText(sizeFormat.format(obj.totalSize) + "M");
            if (100 == downCount) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
            }
        }
    };

    private void initData() {
        titleText.setText(R.string.me_application);
    }

    /**
     * Relies on screenHeight already being set, because the column count is chosen from it. The
     * right top-bar button is hidden but still takes up its space.
     */
    private void initView() {
        leftBtn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
        rightBtn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        rightBtn.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        gridView = (GridView) findViewById(R.id.gridview);
        if (screenHeight > 1900) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(3);
        }
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setGravity(Gravity.CENTER);
    }

    /**
     * 根据缓存记录的第三个字段反查包名
     * 
     * @return 应用包名
     */
    public String findPackageById(String appId) {
        // Scans every cached record and returns the first field of the last record whose third
        // field equals appId, or null if none matches. Each record must have at least three
        // fields.
        String pkg = null;
        String cacheAppStr = cache.getAsString(Constant.APPLICATION);
        if (cacheAppStr != null && !"".equals(cacheAppStr)) {
            String[] cacheApps = cacheAppStr.split(";");
            for (int i = 0; i < cacheApps.length; i++) {
                String[] appInfo = cacheApps[i].split(",");
                if (appId.equals(appInfo[2])) {
                    pkg = appInfo[0];
                }
            }
        }
        return pkg;
    }

    /**
     * 根据包名删除缓存（不卸载）
     */
    public void removeCachedApp(String pkg) {
        // Rebuilds the record from every entry whose package differs from pkg and stores it. With
        // pkg "b", the record "a,..;b,..;c,.." becomes "a,..;c,..". Removing the only entry stores
        // "".
        String cacheAppStr = cache.getAsString(Constant.APPLICATION);
        if (cacheAppStr != null && !"".equals(cacheAppStr)) {
            String[] cacheApps = cacheAppStr.split(";");
            String cacheAppPkg = "";
            for (int i = 0; i < cacheApps.length; i++) {
                String[] appInfo = cacheApps[i].split(",");
                if (!pkg.equals(appInfo[0])) {
                    // The first kept entry goes in without a separator; each later one gets a
                    // leading ";".
                    if ("".equals(cacheAppPkg)) {
                        cacheAppPkg += cacheApps[i];
                        continue;
                    }
                    cacheAppPkg += ";" + cacheApps[i];
                }
            }
            cache.put(Constant.APPLICATION, cacheAppPkg);
        }
    }

    /**
     * 返回与文本相符的状态文本，不相符时返回空串
     */
    public String normalizeStatus(String text) {
        // text must not be null, since equals is called on it. In practice any of the three known
        // labels is returned unchanged.
        String res = "";
        if (text.equals(getResources().getString(R.string.downLoad))) {
            res = getResources().getString(R.string.downLoad);
        } else if (text.equals(getResources().getString(R.string.watch))) {
            res = getResources().getString(R.string.watch);
        } else if (text.equals(getResources().getString(R.string.install))) {
            res = getResources().getString(R.string.install);
        }
        return res;
    }

    /**
     * 卸载应用
     */
    public void uninstallApp(String pkg) {
        // Opens the system uninstall screen for pkg. The outcome arrives later as a
        // PACKAGE_REMOVED broadcast handled by packageReceiver.
        Uri packageUri = Uri.parse("package:" + pkg);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

    /**
     * 移除已在手机上被删除的应用
     */
    public void pruneInvalidApps() {
        // Removes the record of each package that is not installed, unless the record has a fourth
        // field naming a file still present in ApplicationSquare. Each removal rewrites the cache,
        // while the loop keeps walking the array split before the loop.
        String cacheAppStr = cache.getAsString(Constant.APPLICATION);
        if (cacheAppStr != null && !"".equals(cacheAppStr)) {
            String[] cacheApps = cacheAppStr.split(";");
            for (int i = 0; i < cacheApps.length; i++) {
                String[] appInfo = cacheApps[i].split(",");
                HashMap<String, Object> infoMap = (HashMap<String, Object>) getAppInfo(appInfo[0]);
                // For example, "p,1,7,p.apk" for an uninstalled p is kept only while
                // ApplicationSquare/p.apk exists; a record with three or fewer fields is dropped
                // as soon as p is missing.
                if (appInfo.length > 3) {
                    if (infoMap.isEmpty()) {
                        if (!isSquareFileExists(appInfo[3])) {
                            removeCachedApp(appInfo[0]);
                        }
                    }
                } else {
                    if (infoMap.isEmpty()) {
                        removeCachedApp(appInfo[0]);
                    }
                }
            }
        }
    }

    /**
     * Registered in onCreate for package added and removed with the "package" scheme, and
     * unregistered in onDestroy. Each broadcast is applied to the tile at selectedPos.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // The data string has the form "package:<name>"; the text after ':' is the package
                // name.
                String pkg = intent.getDataString().split(":")[1];
                // On install, only server tiles are updated, and only when the package inside the
                // downloaded APK matches the installed one.
                if (selectedPos < ftpAppList.size()) {
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) ftpAppList
                            .get(selectedPos);
                    String name = hashMap.get("app_name").toString();
                    String url = String.valueOf(hashMap.get("ftpUrl"));
                    // "<app_name>.apk" is the name a finished download gets in DownLoadAsync; the
                    // ftpUrl file name is tried second.
                    File preFile = presetFile(name + ".apk");
                    if (preFile == null || !preFile.exists()) {
                        // where the detail screen (AppDetailActivity) downloads it
                        preFile = presetFile(url.substring(url.lastIndexOf("/") + 1));
                    }
                    if (preFile != null && preFile.exists() && pkg.equals(AppUtils
                            .getPackageNameArchive(MeApplicationAddActivity.this, preFile.getPath()))) {
                        // Marks the tile installed and records its package so a long press can
                        // uninstall it, then offers to delete the APK.
                        hashMap.put("is_installed", 2);
                        hashMap.put("package_info", pkg);
                        showDeleteDialog(name, selectedPos);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // When a server app is removed, its tile falls back to 1 if its APK is still in
                // presetDir, or to 0 if not.
                if(selectedPos <= ftpAppList.size()-1){
                    String name = ((HashMap<String, Object>) gridItems.get(selectedPos))
                            .get("app_name").toString();
                    File preFile = presetFile(name + ".apk");
                    if(preFile != null && preFile.exists()){
                        ((HashMap<String, Object>) gridItems.get(selectedPos)).put("is_installed", 1);
                    }else{
                        ((HashMap<String, Object>) gridItems.get(selectedPos)).put("is_installed", 0);
                    }
                }else{
                    // Cached tiles follow the server tiles. With 5 server apps, selectedPos 6
                    // gives cachedPos 1. The record is dropped and reloaded only when the removed
                    // package is that tile's package; the grid is then rebuilt with the add tile
                    // last.
                    int cachedPos = selectedPos - ftpAppList.size();
                    String pkg = intent.getDataString().split(":")[1];
                    if (cachedPos < cachedAppList.size() && pkg.equals(((HashMap<String, Object>) cachedAppList
                            .get(cachedPos)).get("package_info").toString())) {
                        removeCachedApp(pkg);
                        loadInstalledApps();
                    }
                    gridItems.clear();
                    gridItems.addAll(ftpAppList);
                    gridItems.addAll(cachedAppList);
                    Map<String, Object> addGridItem = new HashMap<String, Object>();
                    addGridItem.put("app_name", "add");
                    addGridItem.put("app_icon", R.drawable.application_add);
                    addGridItem.put("is_installed", 2);
                    addGridItem.put("flag", 2);
                    gridItems.add(addGridItem);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @NBSInstrumented
    class ApkListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;

        /**
         * Building the adapter rebuilds gridItems, so it must happen after ftpAppList and
         * cachedAppList are filled, as in GetApplicationTask.onPostExecute.
         */
        public ApkListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;

            gridItems.clear();
            gridItems.addAll(ftpAppList);
            gridItems.addAll(cachedAppList);

            // The add tile's flag 2 sends it to the final branches of getView and of the tap
            // handler. Its app_name "add" keeps it out of long-press uninstall.
            Map<String, Object> addGridItem = new HashMap<String, Object>();
            addGridItem.put("app_name", "add");
            addGridItem.put("app_icon", R.drawable.application_add);
            addGridItem.put("is_installed", 2);
            addGridItem.put("flag", 2);
            gridItems.add(addGridItem);
        }

        @Override
        public int getCount() {
            return gridItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * View holder stored as the cell's tag, so each recycled cell looks up its views only
         * once.
         */
        private class ChatHolder {
            private ImageView iconView;
            private TextView nameText;
            private TextView takeUpText;
            private ImageView deleteIcon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHolder holder = null;
            if (convertView == null) {
                holder = new ChatHolder();
                convertView = inflater.inflate(
                        R.layout.me_application_gridviw_item, null);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_function_choice);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_function_choice);
                holder.takeUpText = (TextView) convertView
                        .findViewById(R.id.tv_take_up);
                // 删除按钮
                holder.deleteIcon = (ImageView) convertView
                        .findViewById(R.id.iv_function_delete);
                convertView.setTag(holder);
            } else {
                holder = (ChatHolder) convertView.getTag();
            }
            // The listeners are set on every bind and read the position from this tag when they
            // fire.
            holder.iconView.setTag(position);

            Map<String, Object> man = gridItems
                    .get(position);
            // The icon is made square, sized to the height of the pressed-shade drawable, which is
            // decoded on every bind.
            int item_hight = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                    R.drawable.app_panel_shade_pressed1).getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item_hight, item_hight);
            holder.iconView.setLayoutParams(params);

            // 隐藏删除按钮
             holder.deleteIcon.setVisibility(View.GONE);
             holder.nameText.setVisibility(View.VISIBLE);

            // Server app: a default background first, then the remote logo loaded through
            // ImageLoaderUtil when the logo URL is non-empty.
            if ("0".equals(man.get("flag").toString())) {
                holder.takeUpText.setVisibility(View.GONE);
                holder.nameText
                        .setText(String.valueOf(man.get("app_name")));
                holder.iconView
                        .setBackgroundResource(R.drawable.application_default_icon);
                String url = man.get("app_icon").toString();

                if (StringUtils.isNotEmpty(url)) {
                    url = URLConnect.createNewFileUrl(url);
                    ImageLoaderUtil.displayImage(url, holder.iconView);
                }
            } else if ("1".equals(man.get("flag").toString())) {
                holder.takeUpText.setVisibility(View.GONE);
                holder.nameText
                        .setText(String.valueOf(man.get("app_name")));
                holder.iconView.setBackgroundDrawable((Drawable) man
                        .get("app_icon"));
            } else if ("3".equals(man.get("flag").toString())) {

                holder.takeUpText.setVisibility(View.GONE);
                holder.nameText
                        .setText(String.valueOf(man.get("app_name")));

                holder.iconView
                        .setBackgroundResource(R.drawable.application_grouplogin_icon);
                
            }else if ("4".equals(man.get("flag").toString())) {

				holder.takeUpText.setVisibility(View.GONE);
				holder.nameText
						.setText(String.valueOf(man.get("app_name")));

				holder.iconView
						.setBackgroundResource(R.drawable.qly);

			}else {
                holder.takeUpText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                holder.iconView
                        .setBackgroundResource(R.drawable.application_add);
            }

            holder.iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks are tried in order: category "1" opens ftpUrl in a browser whatever
                    // the flag. Then flag 0 opens the detail screen with the FTP settings and a
                    // status from the preset directory, and flag 1 launches the installed app.
                    // Flags 3 and 4 open fixed web pages, and anything else opens the application
                    // square and closes this screen.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int i = (Integer) v.getTag();
                    // Remembered so a later install or uninstall broadcast updates this tile.
                    selectedPos = (Integer) v.getTag();
                    HashMap<String, Object> man1;
                    man1 = (HashMap<String, Object>) gridItems.get(i);

                    Intent intent = new Intent(MeApplicationAddActivity.this,
                            AppDetailActivity.class);
                    intent.putExtra("app_id", man1.get("app_id") + "");
                    intent.putExtra("app_name", man1.get("app_name") + "");
                    intent.putExtra("app_type", true);
                    intent.putExtra("FTP_INFO_IP", ftpIp);
                    intent.putExtra("FTP_INFO_PORT", ftpPort);
                    intent.putExtra("FTP_INFO_USER", ftpUser);
                    intent.putExtra("FTP_INFO_PWD", ftpPwd);

                    // When no "category" key is present, get returns null and the comparison is
                    // simply false.
                    if ("1".equals(man1.get("category"))) {
                        Intent weatherIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(man1.get("ftpUrl")
                                        .toString()));
                        startActivity(weatherIntent);
                    }  else if ("0".equals(man1.get("flag").toString())) {
                        intent.putExtra(
                                "app_status",
                                normalizeStatus(getStatusText(man1.get("ftpUrl") + "")));
                        startActivity(intent);
                    }
                    else if ("1".equals(man1.get("flag").toString())) {
                        Map<String, Object> map5 = gridItems
                                .get(selectedPos);
                        openApp(map5.get("package_info").toString(), map5.get(
                                "app_id").toString());
                    } else if ("3".equals(man1.get("flag").toString())) {
                        Intent weatherIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri
                                        .parse("http://www.lightapp.example/group/lightapp/lightAppLogin.html"));
                        startActivity(weatherIntent);
                    }else if ("4".equals(man1.get("flag").toString())) {
                        Intent weatherIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri
                                        .parse("http://203.0.113.10:10002/LiveVideoServer/html/select.html"));
                        startActivity(weatherIntent);
                    } else {

                        Intent it = new Intent(MeApplicationAddActivity.this,
                                ApplicationSquareActivity.class);
                        startActivity(it);
                        finish();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            holder.iconView
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        // Skips the add tile and flag-3 tiles, and uninstalls only tiles whose
                        // is_installed is 2.
                        @Override
                        public boolean onLongClick(View view) {
                            NBSActionInstrumentation.onLongClickEventEnter(view, this);
                            Integer i = (Integer) view.getTag();
                            selectedPos = (Integer) view.getTag();
                            HashMap<String, Object> man1 = (HashMap<String, Object>) gridItems
                                    .get(i);
                            if (!("add".equals(man1.get("app_name")))
                                    && !("3".equals(man1.get("flag")
                                            .toString()))) {
                                if ("2".equals(man1.get("is_installed")
                                        .toString())) {
                                    uninstallApp(man1.get("package_info")
                                            .toString());
                                }
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return false;
                        }
                    });

            return convertView;
        }
    }

    /**
     * Non-cancelable prompt shown after a matching install. Confirming deletes "<app_name>.apk"
     * from presetDir if it exists, then shows a toast.
     */
    public void showDeleteDialog(String app_name, final int position) {
        final String app_name_msg = app_name;
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        ((AlertDialog.Builder) builder).setTitle("温馨提示");
        ((AlertDialog.Builder) builder).setMessage("您下载了" + app_name_msg + "文件，您是否要删除节省空间")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File preFile = presetFile(app_name_msg + ".apk");
                        if (preFile != null && preFile.exists()) {
                            preFile.delete();
                        }

                        Toast.makeText(MeApplicationAddActivity.this, "删除成功",
                                Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Shows a loading dialog, then in the background posts squareId and the login number to the
     * getToken path under the SSOURL stored in the login cache. Back on the main thread, a JSON
     * reply whose result is "200" launches the package with the token and user extras through
     * checkUpAddressUtil. Any other reply, an empty reply or an exception shows a toast.
     */
    public void launchWithToken(final String pkg, final String appId) {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                HashMap<String, String> paramsAppToken = new HashMap<String, String>();
                ACache loginCache = ACache.get(MeApplicationAddActivity.this);
                String ssoUrl = loginCache.getAsString("SSOURL");
                // With no SSOURL stored, the URL is the empty string.
                String url = ssoUrl == null ? "" : ssoUrl + "/SSO/SSO/getToken";
                paramsAppToken.put("squareId", appId);
                String uid = LoginUtil.getLN();
                paramsAppToken.put("telNum", uid);
                return URLClientUtil.postForm(paramsAppToken, url);
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                try {
                    // A null reply fails the s != null test and falls to the connection-error
                    // toast.
                    if (!"".equals(s) && s != null) {
                        JSONObject obj = new JSONObject(s);
                        if (obj.getString("result").equals("200")) {
                            Intent intent = AppUtils.getLaunchIntentForPackage(
                                    MeApplicationAddActivity.this, pkg);
                            intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                            intent.putExtra("FromUserId", LoginUtil.getMemberID(MeApplicationAddActivity.this));
                            intent.putExtra("token", obj.getString("token"));
                            intent.putExtra("src", "v");
                            checkUpAddressUtil.openApp(MeApplicationAddActivity.this, intent,
                                    "system", appId);
                        } else {
                            UIHelper.showToast(MeApplicationAddActivity.this,
                                    "数据异常，请重试！");
                        }
                    } else {
                        UIHelper.showToast(MeApplicationAddActivity.this,
                                "连接异常，请检查网络！");
                    }
                } catch (Exception e) {
                    UIHelper.showToast(MeApplicationAddActivity.this,
                            "连接异常，请重试！");
                }
    
            }
        }.execute();
    }

    /**
     * Requires an SD card path and the ApplicationSquare directory, creating it if missing. It
     * then picks a launch mode from html5Param for this id, which GetApplicationTask filled from
     * "allApk". "0" launches plainly, "1" fetches a token first through launchWithToken, and other
     * values launch with the stored token from paramsStr[1] when present. With no entry it
     * launches plainly.
     */
    private void openApp(String packageName, String id) {
        // 判断是否存在SD卡
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(MeApplicationAddActivity.this, R.string.sd_null);
        } else {
            String dirPath = Constant.myApplicationPath + "ApplicationSquare";
            File dir = new File(dirPath);
            // 判断某个路径下文件夹是否存在，如果不存在，就创建个目录
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    UIHelper.showToast(MeApplicationAddActivity.this,
                            "文件不存在");
                    return;
                }
            }
            String[] paramsStr = VWeChatApplication.getInstance().html5Param
                    .get(id);
            if (paramsStr != null && paramsStr.length > 0) {
                if ("0".equals(paramsStr[0])) {
                    Intent intent = AppUtils.getLaunchIntentForPackage(
                            MeApplicationAddActivity.this, packageName);
                    checkUpAddressUtil.openApp(MeApplicationAddActivity.this, intent,
                            "system", id);
                } else if ("1".equals(paramsStr[0])) {
                    launchWithToken(packageName, id);
                }else{
                    Intent intent = AppUtils.getLaunchIntentForPackage(
                            MeApplicationAddActivity.this, packageName);
                    if (paramsStr.length > 1) {
                        intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                        intent.putExtra("FromUserId", LoginUtil.getMemberID(MeApplicationAddActivity.this));
                        intent.putExtra("token", paramsStr[1]);
                        intent.putExtra("src", "v");
                    }
                    checkUpAddressUtil.openApp(MeApplicationAddActivity.this, intent,
                            "system", id);
                }
            } else {
                Intent intent = AppUtils.getLaunchIntentForPackage(
                        MeApplicationAddActivity.this, packageName);
                checkUpAddressUtil.openApp(MeApplicationAddActivity.this, intent,
                        "system", id);
            }

        }
    }

    /**
     * 下载
     */
    final void startDownload(int position) {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(MeApplicationAddActivity.this, R.string.sd_null);
        } else {
            showDownloadDialog();
            downLoadTask = new MeApplicationAddActivity.DownLoadAsync();
            downLoadTask.execute(position);
        }
    }

    /**
     * Downloads the ftpUrl of gridItems[position] into "<app_name>_.apk" in presetDir, then
     * renames it to "<app_name>.apk" on success. That way only a finished download has the name
     * that the status checks and packageReceiver look for.
     */
    private class DownLoadAsync extends AsyncTask<Integer, Integer, DownloadStatus> {
        private int position;
        private File tempFile;
        private String decodedUser, decodedPwd;

        @Override
        protected DownloadStatus doInBackground(Integer... params) {
            position = params[0];
            DownloadStatus result = null;
            try {
                // Throws NumberFormatException while ftpPort is still empty. The catch then
                // returns a null result, which onPostExecute handles by only closing the dialog.
                final Integer port = Integer.parseInt(ftpPort);
                // Credentials are decoded only when both are non-empty; otherwise decodedUser and
                // decodedPwd stay null when passed to connect.
                if(!"".equals(ftpUser) && !"".equals(ftpPwd)){
                    decodedUser = new String(Base64.decode(ftpUser));
                    decodedPwd = new String(Base64.decode(ftpPwd));
                }
                ContinueFTP myFtp = new ContinueFTP(progressHandler);
                myFtp.connect(ftpIp, port, decodedUser, decodedPwd);
                String fileName = gridItems
                        .get(position).get("ftpUrl").toString();
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                // The full ftpUrl, not only its last segment, is what download receives as the
                // remote path.
                fileName = gridItems
                        .get(position).get("ftpUrl").toString();
                // A null tempFile (a name resolving outside presetDir) skips the download and
                // leaves result null.
                tempFile = presetFile(gridItems.get(position)
                        .get("app_name") + "_" + ".apk");
                if (tempFile != null) {
                    result = myFtp.download(fileName,
                            tempFile.getAbsolutePath());
                }
                myFtp.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCancelled() {
            cancel(true);
        }

        @Override
        protected void onPostExecute(DownloadStatus result) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }

            // A null result, from an exception or an unresolvable file name, produces no toast.
            if (null != result) {
                if (DownloadStatus.Remote_File_Noexist == result) {
                    UIHelper.showToast(MeApplicationAddActivity.this, "远程文件不存在");
                } else if (DownloadStatus.Local_Bigger_Remote == result) {
                    UIHelper.showToast(MeApplicationAddActivity.this, "本地已经存在此文件");
                } else if (DownloadStatus.Download_From_Break_Success == result) {
                    UIHelper.showToast(MeApplicationAddActivity.this, "断点续传下载成功");
                    File newFile = presetFile(
                            gridItems.get(position).get("app_name") + ".apk");
                    if (newFile != null) {
                        tempFile.renameTo(newFile);
                    }

                    UIHelper.showToast(MeApplicationAddActivity.this, "下载成功");
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) gridItems
                            .get(position);
                    hashMap.put("is_installed", 1);
                    adapter.notifyDataSetChanged();
                } else if (DownloadStatus.Download_From_Break_Failed == result) {
                    UIHelper.showToast(MeApplicationAddActivity.this, "断点续传下载失败");
                } else if (DownloadStatus.Download_New_Success == result) {
                    File newFile = presetFile(
                            gridItems.get(position).get("app_name") + ".apk");
                    if (newFile != null) {
                        tempFile.renameTo(newFile);
                    }

                    UIHelper.showToast(MeApplicationAddActivity.this, "下载成功");
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) gridItems
                            .get(position);
                    hashMap.put("is_installed", 1);
                    adapter.notifyDataSetChanged();
                } else if (DownloadStatus.Download_New_Failed == result) {
                    UIHelper.showToast(MeApplicationAddActivity.this, "下载失败");
                }
            }
            super.onPostExecute(result);
        }
    }


	@Override
	public void onCreate(Bundle arg0) {
		NBSTraceEngine.startTracing(MeApplicationAddActivity.class.getName());
		super.onCreate(arg0);
		setContentView(R.layout.me_application_layout);
		Display display = getWindowManager().getDefaultDisplay();// 获取屏幕的实始高度
		presetDir = new File(Constant.myApplicationPath+"ApplicationPreset");
        if (!presetDir.exists()) {
            presetDir.mkdirs();
        }
        cache = ACache.get(this);
		screenHeight = display.getHeight();// 得到屏幕的高度
		sizeFormat = new DecimalFormat("###.##");
        loadInstalledApps();
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
        showLoadingDialog();
        new GetApplicationTask().execute();
        initView();
        initData();
        bindListeners();
		NBSAppInstrumentation.activityCreateEndIns();
	}

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MeApplicationAddActivity.class.getName());
        super.onRestart();
        gridItems.clear();
        loadInstalledApps();

        gridItems.addAll(ftpAppList);
        gridItems.addAll(cachedAppList);
        Map<String, Object> addGridItem = new HashMap<String, Object>();
        addGridItem.put("app_name", "add");
        addGridItem.put("app_icon", R.drawable.application_add);
        addGridItem.put("is_installed", 2);
        addGridItem.put("flag", 2);
        gridItems.add(addGridItem);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
		NBSAppInstrumentation.activityRestartEndIns();
    }
    
    /**
     * Requests the application list with paging, isTop "1" and the corpId stored in the cache
     * under ENTERPRISE_INFO.
     */
    class GetApplicationTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> paramsApplicationList = new HashMap<String, String>();
            paramsApplicationList.put("pageIndex", String.valueOf(pageIndex));
            paramsApplicationList.put("pageSize", String.valueOf(pageSize));
            paramsApplicationList.put("isTop", "1");
            paramsApplicationList.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
            String url = URLConnect.getUrl(getApplicationContext())
                    + "appSquare.do?act=getApplicationList";
            return URLClientUtil.postForm(paramsApplicationList, url);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoadingDialog();
            if (s != null && s.equals("offline"))
            {
                showOffLineTis(MeApplicationAddActivity.this);
                return;
            }
            if (!detect(MeApplicationAddActivity.this))
            {
                return;
            }
            if (s == null) {
                Toast.makeText(MeApplicationAddActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject obj = new JSONObject(s);
                    ftpIp = obj.getString("ip");
                    ftpPort = obj.getString("port");
                    // If username or password fails to decode, the exception is swallowed, leaving
                    // the values held before.
                    try {
                        ftpUser = new String(Base64.decode(obj
                                .getString("username")));
                        ftpPwd = new String(Base64.decode(obj
                                .getString("password")));
                    } catch (Exception e) {
                    }
                    JSONArray array = obj.getJSONArray("appList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject subObj = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("app_id", subObj.getString("id"));
                        map.put("app_name", subObj.getString("name"));
                        map.put("app_icon", subObj.getString("logo"));
                        map.put("ftpUrl", subObj.getString("ftpUrl"));
                        map.put("isFreeLogin", subObj.getString("isFreeLogin"));
                        map.put("token", subObj.getString("token"));
                        map.put("flag", 0);
                        String name = subObj.getString("name");
                        // is_installed is 2 when installed with a known package, 1 when the APK is
                        // downloaded but its package is not installed, and 0 otherwise. If the
                        // preset APK exists, its own package decides between 1 and 2.
                        File preFile = presetFile(name + ".apk");
                        if (preFile != null && preFile.exists()) {
                            String packageName = AppUtils.getPackageNameArchive(MeApplicationAddActivity.this,
                                    preFile.getPath());
                            Map<String, Object> appInfo = getAppInfo(packageName);
                            if (appInfo.isEmpty()) {
                                map.put("is_installed", 1);
                            } else {
                                map.put("is_installed", 2);
                                map.put("package_info", appInfo.get("package_info"));
                            }
                        } else {
                            // With no preset APK, the app name is matched against the third field
                            // of the cached records.
                            String pkg = findPackageById(name);
                            if (pkg != null) {
                                map.put("is_installed", 2);
                                map.put("package_info", pkg);
                            } else {
                                map.put("is_installed", 0);
                            }
                        }
                        ftpAppList.add(map);
                    }
                    // Each allApk entry maps its id to {isFreeLogin, token} in the
                    // application-wide html5Param, which openApp reads.
                    JSONArray allApkArray = obj.getJSONArray("allApk");
                    for (int j = 0; j < allApkArray.length(); j++) {
                        JSONObject apkObj = allApkArray.optJSONObject(j);
                        String id = apkObj.getString("id");
                        String[] param = {apkObj.getString("isFreeLogin"),
                            apkObj.getString("token")};
                        VWeChatApplication.getInstance().html5Param.put(id, param);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is built only here; after an early return or a null reply, the grid
                // stays without one.
                adapter = new ApkListAdapter(MeApplicationAddActivity.this);
                 gridView.setAdapter(adapter);
            }
        }
    }


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These lifecycle overrides only add instrumentation begin and end calls around the superclass
	 * call.
	 */
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MeApplicationAddActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MeApplicationAddActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MeApplicationAddActivity.class.getName());
		super.onStop();
	}
}
