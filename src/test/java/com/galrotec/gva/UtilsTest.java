/*
 * Checks Utils under Robolectric: its generic browser launch, followed into ExploradorActivity,
 * and its shared-preference helpers for feed dates, date comparison and on/off flags. Each test
 * builds its own Utils, on the test application or on a started HomeActivity, and reads
 * preferences with no earlier writes, so defaults show.
 */
package com.galrotec.gva;

import static com.galrotec.gva.TestSupport.day;
import static com.galrotec.gva.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.telmetia.utiles.ExploradorActivity;
import com.telmetia.utiles.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void exploradorLoadsTheLinkAndAnAskedInterstitialEndsInTheNoFillToast() throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// The true asks for an interstitial; the ads stub's InterstitialAd fails every load with
		// ERROR_CODE_NO_FILL, which the explorer reports as the toast checked below.
		new Utils(home).abrirexploradorGenerico("http://ofertas.example/pagina", true);
		// follow idles the main looper after setup, so the page load and toast have happened
		// before the asserts.
		ExploradorActivity explorer = follow(home);

		WebView page = (WebView) explorer.findViewById(R.id.miwebview);
		assertEquals("http://ofertas.example/pagina", shadowOf(page).getLastLoadedUrl());
		assertEquals("Link: http://ofertas.example/pagina", ((TextView) explorer.findViewById(R.id.titulo)).getText());
		assertEquals("onAdFailedToLoad (No fill)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedDatesAreNormalisedAndNoDateStoresToday() {
		Utils ut = new Utils(RuntimeEnvironment.getApplication());
		// A key never written reads as 01/01/2014.
		assertEquals("01/01/2014", ut.leerfechaSharedPreferences("feed"));
		ut.cambiarfechaSharedPreferences("feed", "Mon, 28 Jul 2014 05:33:07 +0000");
		// Mon, 28 Jul 2014 05:33:07 +0000 becomes 28-07-2014 05:33:07 plus a trailing space:
		// weekday and offset are dropped, month name turned to 07.
		assertEquals("28-07-2014 05:33:07 ", ut.leerfechaSharedPreferences("feed"));
		ut.cambiarfechaSharedPreferences("feed", null);
		// A null date stores today as dd/MM/yyyy, the same form day(0) builds.
		assertEquals(day(0), ut.leerfechaSharedPreferences("feed"));
	}

	@Test
	public void onlyAStrictlyLaterFeedDateIsNewer() {
		Utils ut = new Utils(RuntimeEnvironment.getApplication());
		assertTrue(ut.funfechamayor("18/12/2026", "17/12/2026"));
		// Equal dates are not newer: only a strictly later first argument gives true.
		assertFalse(ut.funfechamayor("17/12/2026", "17/12/2026"));
		assertFalse(ut.funfechamayor("16/12/2026", "17/12/2026"));
	}

	@Test
	public void aMissingFlagReadsTrueAndAStoredFReadsFalse() {
		Utils ut = new Utils(RuntimeEnvironment.getApplication());
		// The static read sees an absent flag as true, and the "f" written through the instance as
		// false.
		assertTrue(Utils.estadopreferencesbooleanas("notify_todas"));
		ut.cambiarestadopreferences("notify_todas", "f");
		assertFalse(Utils.estadopreferencesbooleanas("notify_todas"));
	}
}
