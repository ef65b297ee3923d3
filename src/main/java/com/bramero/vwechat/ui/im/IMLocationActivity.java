/*
 * Builds a small screen in code, with an address label and a send button that starts out disabled.
 * It then starts a Baidu LocationClient with GPS on, bd09ll coordinates and full addresses. Each
 * fix the client reports is shown on the UI thread, and a valid one enables the button. send packs
 * the last valid fix, the label text and a drawn PNG card into the result and finishes. onDestroy
 * removes the listener and stops the client.
 */
package com.bramero.vwechat.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks the location to send in a chat: finds the phone's position, shows its address and, on
 * "发送", returns it with result code 5 (latitude, longitude, dest and a small picture of the spot
 * in mapshotPath).
 */
public class IMLocationActivity extends Activity {
    static final int RESULT_LOCATION = 5;
    private LocationClient client;
    /**
     * The last valid fix. It stays null until one arrives, and while it is null send does nothing.
     */
    private BDLocation found;
    private TextView addressView;
    private Button sendButton;

    private final BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The update is posted to the UI thread so that views are touched only there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(location);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addressView = new TextView(this);
        addressView.setText("正在定位...");
        sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(addressView);
        root.addView(sendButton);
        setContentView(root);

        client = new LocationClient(getApplicationContext());
        client.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setAddrType("all");
        client.setLocOption(option);
        client.start();
    }

    void show(BDLocation location) {
        // A null fix, or one with latitude and longitude both 0, shows the failure text and leaves
        // found and the button as they were.
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            addressView.setText("定位失败");
            return;
        }
        found = location;
        String address = location.getAddrStr();
        // Without an address string the coordinates are shown instead, for example "39.9, 116.4".
        addressView.setText(address == null || address.length() == 0
                ? location.getLatitude() + ", " + location.getLongitude() : address);
        sendButton.setEnabled(true);
    }

    void send() {
        if (found == null) {
            return;
        }
        // dest is read from the label, so it is the address or the coordinate text the user sees.
        String dest = addressView.getText().toString();
        Intent data = new Intent();
        data.putExtra("latitude", found.getLatitude());
        data.putExtra("longitude", found.getLongitude());
        data.putExtra("dest", dest);
        data.putExtra("mapshotPath", snapshot(dest));
        setResult(RESULT_LOCATION, data);
        finish();
    }

    /** A small card with a pin and the address, as the message's picture. */
    private String snapshot(String dest) {
        // The card is 240 by 120 pixels, with the pin circle and the text both centred at x 120.
        Bitmap bitmap = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#E3F2FD"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#E53935"));
        canvas.drawCircle(120, 45, 14, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text longer than 16 characters is cut to its first 16 so that it fits the card.
        canvas.drawText(dest.length() > 16 ? dest.substring(0, 16) : dest, 120, 100, paint);
        // The current time in the name gives each snapshot its own file in the cache directory.
        File file = new File(getCacheDir(), "mapshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // If writing fails, the path is an empty string and the location is still returned.
            return "";
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        client.unRegisterLocationListener(listener);
        client.stop();
        super.onDestroy();
    }
}
