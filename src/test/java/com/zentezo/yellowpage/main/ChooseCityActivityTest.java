/*
 * Tests the city chooser screen under Robolectric. Tapping a province opens a dialog of its
 * cities, and tapping a city or a municipality sets the activity's result to the chosen name and
 * ids. A recursive view search finds the rows by their text.
 */
package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Choosing a city: local provinces from the bundled data, a province's cities in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

	@Before
	public void setUp() {
		// The module's application is set before any activity is built, so the screen can reach
		// its data.
		App.setApplication(RuntimeEnvironment.getApplication());
	}

	/**
	 * Depth-first search through the view tree for the first TextView whose text equals the given
	 * text. It returns null if none matches.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void choosingACityOfAProvinceReturnsIt() {
		// setup() takes the activity through create, start and resume, so the list is filled
		// before it is read.
		ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		ListView provinces = (ListView) activity.findViewById(R.id.lv_city_list);
		assertEquals(1, provinces.getAdapter().getCount());
		// The row view is built from the adapter and passed to performItemClick, which runs the
		// item click handler and opens the dialog.
		provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		find(dialog.getWindow().getDecorView(), "深圳").performClick();
		// Picking a city sets result code 1002 and returns the city's name, its id 1132 and its
		// province id 19, then finishes the activity.
		assertEquals(1002, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("深圳", result.getStringExtra("cityName"));
		assertEquals(1132, result.getIntExtra("cityId", 0));
		assertEquals(19, result.getIntExtra("provinceId", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMunicipalityIsChosenDirectly() {
		// seeded before the screen opens: the table is built from what is stored at that time
		new com.zentezo.yellowpage.utils.InitLocalData(RuntimeEnvironment.getApplication()).loadRegions();
		ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		// A municipality is picked from its own layout without a dialog, and its result carries
		// city id 2.
		find(activity.findViewById(R.id.layout_municipality), "上海市").performClick();
		assertEquals("上海市", shadowOf(activity).getResultIntent().getStringExtra("cityName"));
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("cityId", 0));
	}
}
