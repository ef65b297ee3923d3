package com.zentezo.yellowpage.main;

import android.text.TextUtils;

import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.utils.InitLocalData;

/**
 * Weekly update, run in the background from checkWeeklyUpdate.
 */
class MainFragment$8 implements Runnable {
    final MainFragment fragment;

    MainFragment$8(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Same city code resolution as the index load; an unknown city keeps the previous codes.
        if (this.fragment.cityName.contains("北京") || this.fragment.cityName.contains("上海") || this.fragment.cityName.contains("天津") || this.fragment.cityName.contains("重庆")) {
            String id = ProvinceDao.getInstance(this.fragment.context).getProvinceId(this.fragment.cityName);
            this.fragment.cityCode = id;
            this.fragment.areaCode = id;
        } else {
            String id = CityDao.getInstance(this.fragment.context).findCityIdByName(this.fragment.cityName);
            if (!TextUtils.isEmpty(id)) {
                this.fragment.cityCode = id;
                this.fragment.areaCode = CityDao.getInstance(this.fragment.context).findProvinceIdByCityId(id);
            }
        }
        // The response is not used here.
        new YellowPageApi().getIndex("1", this.fragment.cityCode, this.fragment.areaCode);
        // The time advances only when the number reload returns true, so a failed update is
        // retried at the next check.
        if (new InitLocalData(this.fragment.context).loadNumbers()) {
            this.fragment.prefs.setLastUpdateDataTime(System.currentTimeMillis());
        }
    }
}
