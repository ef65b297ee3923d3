// Stand-in for China Mobile one-tap login (com.cmic.cmccssolibrary.auth, a sign-in service; not served).
// It hands out no token: every request is answered with a failure result the caller shows.
package com.cmic.cmccssolibrary.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
