/*
 * Robolectric test that starting MainActivity leaves a database named bbddtrabajoservef with an
 * empty ofertaspreferidas table. MainActivity then finishes and hands over to HomeActivity, whose
 * search button is shown.
 */
package com.galrotec.gva;

import static com.galrotec.gva.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startCopiesTheBundledDatabaseAndOpensHome() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		// Opens the file read-only and directly, so the check needs no adapter from the app.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(main.getDatabasePath("bbddtrabajoservef").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor favoritas = copy.rawQuery("SELECT COUNT(*) FROM ofertaspreferidas", null)) {
			assertTrue(favoritas.moveToFirst());
			assertEquals(0, favoritas.getInt(0));
		}
		copy.close();
		// MainActivity finishes itself after starting the home screen.
		assertTrue(main.isFinishing());
		HomeActivity home = follow(main);
		assertTrue(home.findViewById(R.id.btbuscar).isShown());
	}
}
