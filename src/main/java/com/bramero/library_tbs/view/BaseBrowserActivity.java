package com.bramero.library_tbs.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.bramero.library_tbs.webutil.MyWebViewDownLoadListener;
import com.bramero.library_tbs.webutil.TitleBar;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The web container's screen: a title bar (back, page title, "more" button), the web view and a
 * retry panel. The host answers the page's needs through WebListener. Subclasses load their page
 * and fill the hooks: onStartedMethod (each start), webViewLoaded (first page loaded),
 * onPageFinishMethed (every page), reTry, setOwnedTitle, setLastReadNum, moreGetMethod.
 * Extras read here: app_id, app_name, personal_menu, openCache.
 */
public class BaseBrowserActivity extends Activity {

    protected Activity activity;
    protected WebListener webListener;
    protected WebView webView;
    protected TextView detail_title;
    protected View full_ll;
    protected Button retry_btn;
    protected LinearLayout ll_more;
    protected LinearLayout ll_myfeedback;
    protected TextView read_num_tv;

    protected String app_id;
    protected String app_name;
    /** The page first loaded. */
    protected String firstUrl = "";
    /** The page title, used when the page is shared. */
    protected String shareTitle = "";
    /** The menu entries the app may show ("-1" none, "0" all, else a list of numbers). */
    protected String personal_menu = "";
    /** Text of the right-hand button of a feedback page. */
    protected String show_right_btn = "";
    /** A key typed into the page's search; while set, the share menu stays closed. */
    protected String keyNameTo = "";
    /** True while the page itself handles the "more" button. */
    protected boolean getFunctionKey = false;
    protected boolean moreVisible = false;

    /** The last file link handed to the download listener. */
    public String lastUrlDownload;
    /** True while a download runs; back then closes the screen instead of going back. */
    public boolean isGoBackNo = false;

    private MyWebViewDownLoadListener downloadListener;
    private boolean titleOwned;
    private boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_browser);
        activity = this;
        webListener = WebInterfaceService.getListener();
        app_id = getIntent().getStringExtra("app_id");
        app_name = getIntent().getStringExtra("app_name");
        String menu = getIntent().getStringExtra("personal_menu");
        personal_menu = menu == null ? "" : menu;
        new TitleBar().getTitleBarColor(this);

        detail_title = (TextView) findViewById(R.id.detail_title);
        full_ll = findViewById(R.id.full_ll);
        retry_btn = (Button) findViewById(R.id.retry_btn);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_myfeedback = (LinearLayout) findViewById(R.id.ll_myfeedback);
        read_num_tv = (TextView) findViewById(R.id.read_num_tv);
        webView = (WebView) findViewById(R.id.webView);
        if (app_name != null) {
            detail_title.setText(app_name);
        }

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reTry();
            }
        });
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreGetMethod(v);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageFinishMethed();
                if (!loaded) {
                    loaded = true;
                    webViewLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                full_ll.setVisibility(View.VISIBLE);
                retry_btn.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!titleOwned && title != null) {
                    shareTitle = title;
                    detail_title.setText(title);
                }
            }
        });
        if (webListener != null) {
            downloadListener = new MyWebViewDownLoadListener(this);
            webView.setDownloadListener(downloadListener);
        }
        setOwnedTitle();
        titleOwned = shareTitle != null && shareTitle.length() > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartedMethod();
    }

    @Override
    protected void onDestroy() {
        if (downloadListener != null) {
            downloadListener.onDestroy();
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Steps back in the page history, or closes the screen at the first page or during a download. */
    private void goBack() {
        if (!isGoBackNo && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /** Runs at each start; the base hides the retry panel. */
    protected void onStartedMethod() {
        full_ll.setVisibility(View.GONE);
    }

    /** Runs after every page load. */
    protected void onPageFinishMethed() {
    }

    /** Runs once, after the first page has loaded. */
    public void webViewLoaded() {
    }

    /** The retry button: loads the page again. */
    protected void reTry() {
        full_ll.setVisibility(View.GONE);
        webView.reload();
    }

    /** Lets a subclass set a title of its own, which page titles then keep. */
    protected void setOwnedTitle() {
    }

    /** Shows the read count line; subclasses fill it. */
    protected void setLastReadNum() {
        read_num_tv.setVisibility(View.VISIBLE);
    }

    /** Uploads the app's logs without asking; subclasses that have any override it. */
    protected void uploadSilently() {
    }

    /** The "more" button: the page menu. */
    protected void moreGetMethod(View v) {
        showOrDismissWebPop(v);
    }

    /** Shows the page menu: refresh, copy link, open in the browser. */
    protected void showOrDismissWebPop(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        final Menu items = menu.getMenu();
        items.add(0, 1, 0, "刷新");
        items.add(0, 2, 1, "复制链接");
        items.add(0, 3, 2, "在浏览器中打开");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        webView.reload();
                        break;
                    case 2:
                        copyToClipboard();
                        break;
                    default:
                        openUrlByWAP();
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    /** True when the page may be shared outside the company (extra isAdminOrEmployee). */
    protected boolean isAdminOrEmployee() {
        return getIntent().getBooleanExtra("isAdminOrEmployee", false);
    }

    /** Lets the browser's cache answer first when the app asks for it (extra openCache). */
    protected void localHtml() {
        if (getIntent().getBooleanExtra("openCache", false)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        full_ll.setVisibility(View.GONE);
    }

    protected void setIsVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(shareTitle, webView.getUrl()));
        showToast("链接已复制");
    }

    /** Opens the current page in the phone's browser. */
    protected void openUrlByWAP() {
        String url = webView.getUrl();
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** The text of an asset file, or "" when it can't be read. */
    protected String getFromAssets(String fileName) {
        try {
            InputStream in = getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    /** Saves a picture of the page for sharing and gives its path, or "" when none could be made. */
    protected String getScreenshot() {
        int width = webView.getWidth();
        int height = webView.getHeight();
        if (width <= 0 || height <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        webView.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "web_share_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
        }
    }

    /** The media-store Uri of an image file, adding the file to the store when it isn't there. */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
