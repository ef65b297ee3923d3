// Stand-in for the Zoom meeting SDK's error codes (us.zoom.sdk; not served).
package us.zoom.sdk;

public interface ZoomError {
    int ZOOM_ERROR_SUCCESS = 0;
    int ZOOM_ERROR_INVALID_ARGUMENTS = 1;
}
