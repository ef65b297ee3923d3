package com.bramero.vwechat.start;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The app's start, run on demand (README): {@code mvn -B -q test -Dtest=StartApp}, against the stand-in
 * company server started by its own README command (companyserver.CompanyServer). Its address settings
 * (sysUrl, publicKey ...) are the stand-in's for the port -Dcompanyserver.port (8080); -DsysUrl=... and the
 * like override one.
 * It launches as a phone does once the first-run guide has been seen; {@code -Dlaunch=first} launches a
 * fresh install instead. Not a test of its own: surefire's default includes don't pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppStart start = new AppStart(System.out);
        Map<String, String> settings = CompanyServer.appSettings(CompanyServer.folder(),
                Integer.getInteger("companyserver.port", 8080));
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            setting.setValue(System.getProperty(setting.getKey(), setting.getValue()));
        }
        start.useSettings(settings);
        if (!"first".equals(System.getProperty("launch"))) {
            start.guideSeen();
        }
        start.launch(Integer.getInteger("screens", 4));
    }
}
