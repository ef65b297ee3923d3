package com.bramero.vwechat.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run on demand (README): {@code mvn -B -q test -Dtest=StartApp -DsysUrl=http://127.0.0.1:8080/}.
 * It launches as a phone does once the first-run guide has been seen; {@code -Dlaunch=first} launches a
 * fresh install instead. Not a test of its own: surefire's default includes don't pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppStart start = new AppStart(System.out);
        start.useServer(System.getProperty("sysUrl"));
        if (!"first".equals(System.getProperty("launch"))) {
            start.guideSeen();
        }
        start.launch(Integer.getInteger("screens", 4));
    }
}
