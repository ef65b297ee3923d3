package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zentezo.yellowpage.utils.CommonConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The yellow-pages home the host opens: MainFragment in its host, showing the chosen city. */
@RunWith(RobolectricTestRunner.class)
public class YellowPageActivityTest {

	@Test
	public void homeShowsTheFragmentWithTheCity() {
		// no server here: requests fail fast on a closed local port
		CommonConstants.jsonRpcUrl = "https://127.0.0.1:1/pim/jsonrpc_api.php";
		App.setApplication(RuntimeEnvironment.getApplication());
		YellowPageActivity activity = Robolectric.buildActivity(YellowPageActivity.class).setup().get();
		Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(fragment instanceof MainFragment);
		TextView city = (TextView) fragment.getView().findViewById(R.id.tv_city_name);
		assertNotNull(city);
		assertEquals(((MainFragment) fragment).cityName, city.getText().toString());
	}
}
