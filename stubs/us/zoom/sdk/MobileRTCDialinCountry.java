// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): the dial-in countries of a meeting.
package us.zoom.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobileRTCDialinCountry implements Serializable {
    private final List<String> selectedCountries = new ArrayList<String>();

    public List<String> getSelectedCountries() {
        return selectedCountries;
    }
}
