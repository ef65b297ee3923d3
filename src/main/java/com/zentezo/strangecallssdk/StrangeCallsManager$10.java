package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.GpsData;
import com.zentezo.strangecallssdk.gps.GpsTaskCallBack;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

/**
 * Stores the latest GPS fix in settings as strings. A failed fix or a null fix leaves the
 * previously saved coordinates in place.
 */
class StrangeCallsManager$10
    implements GpsTaskCallBack
{

    StrangeCallsManager manager;
    
    StrangeCallsManager$10(StrangeCallsManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onGpsFailed()
    {
    }

    @Override
    public void onGpsData(GpsData data)
    {
        if(data != null)
        {
            StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(manager.context);
            setting.putString("latitude", String.valueOf(data.latitude));
            setting.putString("longitude", String.valueOf(data.longitude));
        }
    }
}
