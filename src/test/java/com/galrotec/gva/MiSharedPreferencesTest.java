/*
 * Robolectric test of the notification settings screen. Each check box writes "T" or "F" at once
 * to the preferences file com.galrotec.gva. A new instance of the screen shows the stored values,
 * and the "todas" box sets all four feeds together.
 */
package com.galrotec.gva;

import static com.galrotec.gva.TestSupport.URL;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiSharedPreferencesTest {

	/**
	 * Same region order as REGIONS, so index 1 is Castellón in both.
	 */
	private static final int[] FEEDS = { R.id.checknotifyAlicante, R.id.checknotifyCastellon,
			R.id.checknotifyValencia, R.id.checknotifyEuropa };
	private static final String[] REGIONS = { "alicante", "castellon", "valencia", "europa" };

	private static boolean checked(Activity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	private static String stored(String key) {
		// Reads the raw string, with null when the key is absent.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.galrotec.gva", 0).getString(key, null);
	}

	@Test
	public void eachBoxIsSavedAsTOrFAndShownAgainAndTodasSetsTheFourFeeds() {
		MiSharedPreferences screen = Robolectric.setupActivity(MiSharedPreferences.class);
		// Castellón starts checked, so one click stores "F".
		screen.findViewById(R.id.checknotifyCastellon).performClick();
		screen.findViewById(R.id.checknotifySonido).performClick();
		// Each click writes again, and after the second click "F" is stored.
		screen.findViewById(R.id.checknotifyVibrar).performClick();
		screen.findViewById(R.id.checknotifyVibrar).performClick();
		assertEquals("F", stored("notify_" + URL + "castellon.xml"));
		assertEquals("T", stored("notifity_sonido"));
		assertEquals("F", stored("notifity_vibration"));

		screen = Robolectric.setupActivity(MiSharedPreferences.class);
		for (int i = 0; i < FEEDS.length; i++) {
			// A new screen shows every feed checked except index 1, Castellón.
			assertEquals(i != 1, checked(screen, FEEDS[i]));
		}
		// "todas" still shows checked although Castellón is off.
		assertEquals(true, checked(screen, R.id.checknotifytodos));

		// Unchecking "todas" clears all four feeds, as the next screen shows.
		screen.findViewById(R.id.checknotifytodos).performClick();
		screen = Robolectric.setupActivity(MiSharedPreferences.class);
		assertEquals(false, checked(screen, R.id.checknotifytodos));
		for (int feed : FEEDS) {
			assertEquals(false, checked(screen, feed));
		}
		// Checking "todas" again stores "T" for itself and for each feed key.
		screen.findViewById(R.id.checknotifytodos).performClick();
		assertEquals("T", stored("notify_todas"));
		for (String region : REGIONS) {
			assertEquals("T", stored("notify_" + URL + region + ".xml"));
		}
	}
}
