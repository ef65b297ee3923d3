// Stand-in for the Zoom SDK's support library (us.zoom.androidlib, not served): a listener marker.
package us.zoom.androidlib.util;

public interface IListener {
}
