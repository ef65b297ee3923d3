/*
 * Tests the host-facing entry point and the seeding of the local yellow-page tables from the
 * bundled data. The entry test checks that the module keeps the application as its context and
 * starts the home screen. The data test loads regions, then numbers, and queries provinces, cities
 * and numbers through their DAOs.
 */
package com.zentezo.yellowpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.NumberDao;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.InitLocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The host's entry and the local yellow-page tables seeded from the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class YellowPageDataTest {

	@Test
	public void entryInitialisesTheModuleAndOpensTheHome() {
		Application app = RuntimeEnvironment.getApplication();
		// When started from the application rather than an activity, Android requires
		// FLAG_ACTIVITY_NEW_TASK, and the test checks that this flag is set.
		InitUtil.openYellowPages(app);
		assertSame(app, App.getContext());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(InitUtil.HOME_ACTIVITY, started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void localDataSeedsProvincesCitiesAndNumbers() {
		Application app = RuntimeEnvironment.getApplication();
		App.setApplication(app);
		InitLocalData data = new InitLocalData(app);
		// Regions are loaded first. They fill the province and city tables that are queried below.
		data.loadRegions();
		ArrayList<ProvinceEntity> provinces = ProvinceDao.getInstance(app).getProvincesByMunicipality(0);
		assertEquals("广东省", provinces.get(0).getName());
		// The province id comes back as a string here, while findByProvinceId takes the same id as
		// an int.
		assertEquals("19", ProvinceDao.getInstance(app).getProvinceId("广东省"));
		CityDao cities = CityDao.getInstance(app);
		assertEquals(2, cities.findByProvinceId(19).size());
		assertEquals("1131", cities.findCityIdByName("广州"));

		// loadNumbers returns true on success. A name search then finds exactly one entry, and its
		// first phone is checked.
		assertTrue(data.loadNumbers());
		ArrayList<NumberEntity> found = NumberDao.getInstance(app).searchNumbersByName("移动");
		assertEquals(1, found.size());
		assertEquals("10086", found.get(0).getPhones().get(0).getPhone());
		assertNotNull(NumberDao.getInstance(app).getNumbersByCatalog("12"));
	}
}
