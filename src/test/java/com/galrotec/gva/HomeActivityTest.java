/*
 * Robolectric tests of HomeActivity. The change log shows on the first start of a version and
 * resets every feed's stored date to day(0). The "todas" and region toggles decide which feed URLs
 * the search intent carries. The about dialog's contact button opens an email chooser. One menu
 * entry opens another app, or its store page while that app is absent.
 */
package com.galrotec.gva;

import static com.galrotec.gva.TestSupport.URL;
import static com.galrotec.gva.TestSupport.day;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.telmetia.utiles.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Region names in the same order as the rss0 to rss3 extras; each feed's preference key is URL
	 * + region + ".xml".
	 */
	private static final String[] REGIONS = { "alicante", "castellon", "valencia", "europa" };

	@Test
	public void changeLogShowsOnTheFirstStartOfAVersionAndResetsTheFeedDates() {
		Utils ut = new Utils(RuntimeEnvironment.getApplication());
		for (String region : REGIONS) {
			// An old date, so the test can see it replaced.
			ut.cambiarfechaSharedPreferences(URL + region + ".xml", "01/01/2020");
		}
		// The test expects this start to show the change log and reset the four dates.
		Robolectric.setupActivity(HomeActivity.class);

		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(log.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.changelog),
				shadowOf(log).getMessage().toString());
		for (String region : REGIONS) {
			assertEquals(day(0), ut.leerfechaSharedPreferences(URL + region + ".xml"));
		}

		// ChangeLog's constructor has stored the running version by now, so this second start must
		// not add a dialog; the shown-dialog count stays at 1.
		Robolectric.setupActivity(HomeActivity.class);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void homeFormSendsTheChosenFeedsAndKeywordToTheBoard() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ToggleButton todas = (ToggleButton) home.findViewById(R.id.bttodas);
		int[] regions = { R.id.btalicante, R.id.btcastellon, R.id.btvalencia, R.id.bteuropa };

		// One click of "todas" checks all four regions, and the next click clears them all.
		todas.performClick();
		for (int region : regions) {
			assertTrue(((ToggleButton) home.findViewById(region)).isChecked());
		}
		todas.performClick();
		for (int region : regions) {
			assertFalse(((ToggleButton) home.findViewById(region)).isChecked());
			// Checking the regions one by one turns "todas" on once all four are on.
			home.findViewById(region).performClick();
		}
		assertTrue(todas.isChecked());
		// Unchecking Castellón and Europa leaves Alicante and Valencia, and turns "todas" off.
		home.findViewById(R.id.btcastellon).performClick();
		home.findViewById(R.id.bteuropa).performClick();
		assertFalse(todas.isChecked());
		((EditText) home.findViewById(R.id.edPalClave)).setText("camarero");
		home.findViewById(R.id.btbuscar).performClick();

		// The board is started by action name. rss0 to rss3 follow the region order and hold ""
		// for each region not chosen; "fav" is "no" for a search, not the favourites list.
		Intent board = shadowOf(home).getNextStartedActivity();
		assertEquals("com.galrotec.gva.ListaOfertasActivity", board.getAction());
		assertEquals("camarero", board.getStringExtra("pc"));
		assertEquals("no", board.getStringExtra("fav"));
		assertEquals(URL + "alicante.xml", board.getStringExtra("rss0"));
		assertEquals("", board.getStringExtra("rss1"));
		assertEquals(URL + "valencia.xml", board.getStringExtra("rss2"));
		assertEquals("", board.getStringExtra("rss3"));
	}

	@Test
	public void aboutDialogContactButtonOpensAnEmailChooser() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		shadowOf(home).clickMenuItem(R.id.action_settings);

		ViewGroup about = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The contact button is the last child of the about dialog's view.
		about.getChildAt(about.getChildCount() - 1).performClick();

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the email intent in EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "contacto@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Contacto Trabajo Valenciano", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void buscoEmpleoOpensTheStorePageUntilTheAppIsInstalled() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		shadowOf(home).clickMenuItem(R.id.action_buscoempleo);
		// With the other app not installed, the menu entry opens its store page by URI.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.galrotec.buscoempleo"),
				shadowOf(home).getNextStartedActivity().getData());

		PackageInfo buscoEmpleo = new PackageInfo();
		buscoEmpleo.packageName = "com.galrotec.buscoempleo";
		// Once the package is installed, the same entry starts its MainActivity by component
		// instead.
		shadowOf(home.getPackageManager()).installPackage(buscoEmpleo);
		shadowOf(home).clickMenuItem(R.id.action_buscoempleo);
		assertEquals("com.galrotec.buscoempleo.MainActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
