/*
 * Background job that loads the home-page index and fills the fragment's lists, reaching the
 * fragment through the handler it is given. With a network connection it caches the ad list, turns
 * the fragment's city name into a city code and a province code using the local DAOs, and asks the
 * API for the index with those codes. The index text goes through DataParser2, and the lists are
 * then read back from the DAOs. It ends by posting 1015, after which the handler renders the
 * content, or 1022, after which the handler ends the refresh as failed. Without a network it only
 * falls back to local or bundled data. The fragment fields are written from the executor thread
 * before the message is posted, so the handler reads them only after they are set.
 */
package com.zentezo.yellowpage.main;

import android.text.TextUtils;

import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.database.ServiceDao;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;
import com.zentezo.yellowpage.utils.TelephonyUtils;

class IndexLoadJob implements Runnable {
    final MainFragmentHandler messageHandler;

    IndexLoadJob(MainFragmentHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void run() {
        YellowPageApi yellowPageApi = new YellowPageApi();
        DataParser2 parser = new DataParser2();
        String id;
        // The online and offline branches each return on their own, so only one of them ever runs.
        if (TelephonyUtils.isNetworkAvailable()) {
            String activities = yellowPageApi.getActivityList("2");
            // An empty or "error" response leaves adsList as it was, so the carousel keeps its
            // previous images.
            if (!TextUtils.isEmpty(activities)) {
                if (!activities.contains("error")) {
                    this.messageHandler.fragment.adsList = DataParser2.parseAds(activities);
                }
            }
            // City names that contain one of four fixed names are looked up as provinces, so the
            // province id becomes both cityCode and areaCode.
            if (this.messageHandler.fragment.cityName.contains("\u5317\u4eac") || this.messageHandler.fragment.cityName.contains("\u4e0a\u6d77") || this.messageHandler.fragment.cityName.contains("\u5929\u6d25") || this.messageHandler.fragment.cityName.contains("\u91cd\u5e86")) {
                this.messageHandler.fragment.cityCode = ProvinceDao.getInstance(this.messageHandler.fragment.context).getProvinceId(this.messageHandler.fragment.cityName);
                this.messageHandler.fragment.areaCode = this.messageHandler.fragment.cityCode;
            } else {
                // If the city is unknown, cityCode and areaCode keep their earlier values, which
                // at first are the defaults 1131 and 200, and the index is still requested with
                // them.
                id = CityDao.getInstance(this.messageHandler.fragment.context).findCityIdByName(this.messageHandler.fragment.cityName);
                if (!TextUtils.isEmpty(id)) {
                    this.messageHandler.fragment.cityCode = id;
                    this.messageHandler.fragment.areaCode = CityDao.getInstance(this.messageHandler.fragment.context).findProvinceIdByCityId(id);
                }
            }
            // The variable that held the city id is reused here for the raw index response.
            id = yellowPageApi.getIndex("0", this.messageHandler.fragment.cityCode, this.messageHandler.fragment.areaCode);
            // On failure the lists and the last-update time are left untouched, so the fragment
            // keeps showing what it had.
            if (TextUtils.isEmpty(id) || id.contains("error")) {
                this.messageHandler.fragment.handler.sendEmptyMessage(1022);
                return;
            }
            parser.parseServices(id);
            parser.parseCatalogs(id);
            // The lists are rebuilt from the DAOs, not from the parser, so they reflect whatever
            // the two parse calls left in the database.
            this.messageHandler.fragment.catalogList = CatalogDao.getInstance(this.messageHandler.fragment.context).findByParentId("0");
            this.messageHandler.fragment.svcList = ServiceDao.getInstance(this.messageHandler.fragment.context).getServicesByShowType("1");
            this.messageHandler.fragment.nearSvcList = ServiceDao.getInstance(this.messageHandler.fragment.context).getServicesByType("near");
            this.messageHandler.fragment.handler.sendEmptyMessage(1015);
            // The timestamp is saved only after a successful online load.
            this.messageHandler.fragment.prefs.setIndexDataLastTime(System.currentTimeMillis());
            return;
        }
        // Offline, locally stored top-level catalogs (parent id "0") decide what happens next.
        this.messageHandler.fragment.catalogList = CatalogDao.getInstance(this.messageHandler.fragment.context).findByParentId("0");
        if (this.messageHandler.fragment.catalogList == null || this.messageHandler.fragment.catalogList.size() <= 0) {
            // With no catalogs stored, the bundled index is parsed so the page still has content,
            // and the refresh counts as a success.
            this.messageHandler.fragment.loadIndexFromAssets();
            this.messageHandler.fragment.catalogList = CatalogDao.getInstance(this.messageHandler.fragment.context).findByParentId("0");
            this.messageHandler.fragment.svcList = ServiceDao.getInstance(this.messageHandler.fragment.context).getServicesByShowType("1");
            this.messageHandler.fragment.nearSvcList = ServiceDao.getInstance(this.messageHandler.fragment.context).getServicesByType("near");
            this.messageHandler.fragment.handler.sendEmptyMessage(1015);
            return;
        }
        // Offline with catalogs already stored, the refresh ends as failed and the current lists
        // stay in place.
        this.messageHandler.fragment.handler.sendEmptyMessage(1022);
    }
}
