/*
 * Robolectric tests of the offers board, reached through the home form or the favourites menu.
 * FeedServer serves the feeds from a temporary folder. setUp makes AsyncTasks run when executed
 * and opens the database adapter that the tests use to seed and check favourites. tearDown closes
 * the adapter and stops any server a test started. The tall screen qualifier keeps the few rows
 * these tests read laid out as children of the list.
 */
package com.galrotec.gva;

import static com.galrotec.gva.TestSupport.day;
import static com.galrotec.gva.TestSupport.follow;
import static com.galrotec.gva.TestSupport.item;
import static com.galrotec.gva.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import feedserver.FeedServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ListaOfertasActivityTest {

	/**
	 * Feed files go under this folder, which JUnit deletes after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FeedServer feeds;
	private AdaptadorBD bd;

	@Before
	public void setUp() {
		// Runnable::run makes each AsyncTask's background work run at once on the calling thread,
		// so the board's download has finished when search returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// MainActivity is set up first, so its start-up work on the database has run before the
		// adapter opens it.
		bd = new AdaptadorBD(Robolectric.setupActivity(MainActivity.class)).open();
	}

	@After
	public void tearDown() {
		bd.close();
		// Tests that serve no feeds, such as the favourites test, leave this null.
		if (feeds != null) {
			feeds.stop();
		}
	}

	/** Opens the board from the home form, with the given regions and keyword. */
	static ListaOfertasActivity search(String keyword, int... regions) throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		for (int region : regions) {
			// Each click turns that region's toggle on; an empty list leaves none chosen.
			home.findViewById(region).performClick();
		}
		((EditText) home.findViewById(R.id.edPalClave)).setText(keyword);
		home.findViewById(R.id.btbuscar).performClick();
		// Returns the activity that the home screen started, here the board.
		return follow(home);
	}

	static View row(ListaOfertasActivity board, int position) {
		// Lets 100 ms of pending main-looper work, such as adapter updates and layout, run before
		// the row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView lv = (ListView) board.findViewById(R.id.lv);
		// getChildAt counts from the first visible row, so the list position is shifted by
		// getFirstVisiblePosition.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void favourite(String codigo, String titulo, String fecha, String seguimiento) {
		// The link is built from the code and the change date is fixed at 01/12/2026, which the
		// first test reads back on the row.
		bd.insertarFilaFavorito(codigo, "desc", fecha, "http://ofertas.example/" + codigo, "Ocupación", "España",
				"Provincia", titulo, seguimiento, "01/12/2026");
	}

	@Test
	public void boardListsTheChosenFeedsOffersHoldingTheKeywordNewestFirst() throws Exception {
		// Castellón also has a matching offer, but only Alicante and Europa are chosen below, and
		// COCINERO lacks the keyword.
		feeds = serve(folder.getRoot(),
				"alicante", item("03000001 CAMARERO DE BARRA", day(3), "Camareros")
						+ item("03000002 COCINERO", day(0), "Cocineros")
						+ item("03000003 CAMARERA DE PISOS", day(1), "Camareros"),
				"castellon", item("12000001 CAMARERO", day(0), "Camareros"),
				"europa", item("EU00000001 CAMARERO EN BERLIN", day(2), "Camareros"));
		// Makes 03000001 a favourite, so its row shows the follow-up block.
		favourite("03000001", "CAMARERO DE BARRA", day(3), "En proceso");

		ListaOfertasActivity board = search("camarer", R.id.btalicante, R.id.bteuropa);
		View screen = board.getWindow().getDecorView();

		assertEquals("Tablón de anuncios de Alicante, Europa", text(screen, R.id.titulo));
		assertEquals("camarer", text(screen, R.id.txtpalabraclave));
		assertEquals("3 ofertas encontradas", text(screen, R.id.txtdisplaying));
		// The three matches in their expected order, dated day(1), day(2) and day(3).
		String[][] expected = { { "03000003", "CAMARERA DE PISOS" }, { "EU00000001", "CAMARERO EN BERLIN" },
				{ "03000001", "CAMARERO DE BARRA" } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], text(row(board, i), R.id.CodOfer));
			assertEquals(expected[i][1], text(row(board, i), R.id.Oferta));
			// Only the third row, the favourite, shows the follow-up block.
			assertEquals(i == 2, row(board, i).findViewById(R.id.lyseguimiento).getVisibility() == View.VISIBLE);
		}
		assertEquals("En proceso", text(row(board, 2), R.id.seguimiento));
		assertEquals("01/12/2026", text(row(board, 2), R.id.seguimiento_fecha));
	}

	@Test
	public void searchBarStateSpinnerHoyAndMeGustasFilterTheBoardWithTheirCounts() throws Exception {
		// Four offers, two of them dated day(0). Two of the others become favourites below.
		feeds = serve(folder.getRoot(), "alicante", item("03000001 CAMARERO", day(0), "Camareros")
				+ item("03000002 COCINERO", day(0), "Cocineros")
				+ item("03000003 CAMARERO DE SALA", day(2), "Camareros")
				+ item("03000004 PEON", day(3), "Peones"));
		favourite("03000002", "COCINERO", day(0), "Inscrito");
		favourite("03000003", "CAMARERO DE SALA", day(2), "Aceptado");
		ListaOfertasActivity board = search("", R.id.btalicante);
		View screen = board.getWindow().getDecorView();
		// 4 offers in all. "2 HOY" counts 03000001 and 03000002, dated day(0). "2 Me Gustas"
		// counts the two favourites.
		assertEquals("4 ofertas encontradas", text(screen, R.id.txtdisplaying));
		assertEquals("2 HOY", text(screen, R.id.bthoy));
		assertEquals("2 Me Gustas", text(screen, R.id.btmegustas));

		// The search button opens the search bar and hides the board header.
		screen.findViewById(R.id.btbuscar).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.lytablon).getVisibility());
		((EditText) screen.findViewById(R.id.etbuscar)).setText("camarero");
		assertEquals("2 ofertas encontradas", text(screen, R.id.txtdisplaying));
		assertEquals("1 HOY", text(screen, R.id.bthoy));
		assertEquals("1 Me Gustas", text(screen, R.id.btmegustas));
		// Closing the search bar restores the header and the full count.
		screen.findViewById(R.id.btcerrarbuscar).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lytablon).getVisibility());
		assertEquals("4 ofertas encontradas", text(screen, R.id.txtdisplaying));

		Spinner estados = (Spinner) screen.findViewById(R.id.spnestados);
		// Position 3 leaves only 03000002, the favourite stored as "Inscrito". The looper must
		// idle for the spinner's selection to reach its listener.
		estados.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 oferta encontrada", text(screen, R.id.txtdisplaying));
		assertEquals("03000002", text(row(board, 0), R.id.CodOfer));
		estados.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		// HOY keeps the two day(0) offers. Adding Me Gustas narrows them to 03000002, which is
		// both from today and a favourite. Clicking HOY again drops that filter, leaving the two
		// favourites.
		screen.findViewById(R.id.bthoy).performClick();
		assertEquals("2 ofertas encontradas", text(screen, R.id.txtdisplaying));
		screen.findViewById(R.id.btmegustas).performClick();
		assertEquals("1 oferta encontrada", text(screen, R.id.txtdisplaying));
		assertEquals("03000002", text(row(board, 0), R.id.CodOfer));
		screen.findViewById(R.id.bthoy).performClick();
		assertEquals("2 ofertas encontradas", text(screen, R.id.txtdisplaying));
	}

	@Test
	public void rowActionsKeepFavouritesTheirStateShareAndOpenTheOffer() throws Exception {
		feeds = serve(folder.getRoot(), "alicante", item("03000001 CAMARERO", day(0), "Camareros")
				+ item("03000002 COCINERO", day(1), "Cocineros"));
		ListaOfertasActivity board = search("", R.id.btalicante);

		// Row 0 is 03000001, the newer offer. Its toggle stores it with state "Seguimiento" and
		// today's change date.
		row(board, 0).findViewById(R.id.tgbtfavoritos).performClick();
		Oferta stored = bd.devofertafavorita("03000001");
		assertEquals("Seguimiento", stored.getSeguimiento());
		assertEquals(day(0), stored.getFecha_cambio_segui());
		assertEquals("(03000001) Añadida a favoritos.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(board, 0).findViewById(R.id.lyseguimiento).getVisibility());

		// Backdates the change date, so the check below proves that choosing a state rewrites it.
		bd.actualizarFilaFavoritos(stored.getId(), null, null, null, null, null, null, null, null, "01/01/2020");
		row(board, 0).findViewById(R.id.seguimiento).performClick();
		// Item 2 of the state dialog is "En proceso".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("En proceso", bd.devofertafavorita("03000001").getSeguimiento());
		assertEquals(day(0), bd.devofertafavorita("03000001").getFecha_cambio_segui());
		assertEquals("En proceso", text(row(board, 0), R.id.seguimiento));

		// A second click of the toggle deletes the favourite, hides the follow-up block and brings
		// the Me Gustas counter to 0.
		row(board, 0).findViewById(R.id.tgbtfavoritos).performClick();
		assertNull(bd.devofertafavorita("03000001"));
		assertEquals(View.GONE, row(board, 0).findViewById(R.id.lyseguimiento).getVisibility());
		assertEquals("0 Me Gustas", text(board.getWindow().getDecorView(), R.id.btmegustas));

		row(board, 1).findViewById(R.id.btcompartir).performClick();
		// The share chooser carries the text intent in EXTRA_INTENT.
		Intent share = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Oferta Servef: COCINERO", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Link: http://ofertas.example/03000002", share.getStringExtra(Intent.EXTRA_TEXT));

		row(board, 1).findViewById(R.id.btverweb).performClick();
		// The detail screen is started by action name and gets the row's code, link, title and
		// date as extras.
		Intent detail = shadowOf(board).getNextStartedActivity();
		assertEquals("com.galrotec.gva.WebViewActivity", detail.getAction());
		assertEquals("03000002", detail.getStringExtra("oferta_codigo"));
		assertEquals("http://ofertas.example/03000002", detail.getStringExtra("oferta_link"));
		assertEquals("COCINERO", detail.getStringExtra("oferta_titulo"));
		assertEquals(day(1), detail.getStringExtra("oferta_fecha"));
	}

	@Test
	public void theBoardShowsTheDownloadOnlyWhenItEndsAndStopsAtAnUnreachableFeed() throws Exception {
		List<Runnable> download = new ArrayList<Runnable>();
		// Collects the AsyncTasks instead of running them, so the test decides when the download
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		feeds = serve(folder.getRoot(), "alicante", item("03000001 CAMARERO", day(0), "Camareros"));
		// Valencia is chosen but not served, so its fetch cannot succeed.
		ListaOfertasActivity board = search("", R.id.btalicante, R.id.btvalencia);
		ListView lv = (ListView) board.findViewById(R.id.lv);

		// Runs the download's background work. Afterwards the list has either no adapter or one
		// whose count it already knows, so the rows have not reached the list ahead of the main
		// thread.
		download.get(0).run();
		ListAdapter bound = lv.getAdapter();
		assertTrue(bound == null || bound.getCount() == lv.getCount());
		// Running the main looper delivers the result. Alicante's one offer is shown even though
		// Valencia could not be reached.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 oferta encontrada", text(board.getWindow().getDecorView(), R.id.txtdisplaying));
		assertEquals("03000001", text(row(board, 0), R.id.CodOfer));
	}

	@Test
	public void favouritesMenuListsTheStoredFavouritesAndDropsARemovedOne() throws Exception {
		// Two stored favourites and no feed server; the favourites list reads only the database.
		favourite("03000001", "CAMARERO", day(1), "Inscrito");
		favourite("12000002", "PEON", day(2), "Seguimiento");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		shadowOf(home).clickMenuItem(R.id.action_favoritos);
		ListaOfertasActivity board = follow(home);
		View screen = board.getWindow().getDecorView();
		assertEquals("Ofertas Favoritas", text(screen, R.id.titulo));
		assertEquals("2 ofertas encontradas", text(screen, R.id.txtdisplaying));

		// Row 0 is 03000001, dated day(1). Removing it deletes the row and drops it from the list
		// and the count at once.
		row(board, 0).findViewById(R.id.tgbtfavoritos).performClick();
		assertFalse(bd.existeenfavoritos("03000001"));
		assertEquals("1 oferta encontrada", text(screen, R.id.txtdisplaying));
		assertEquals("12000002", text(row(board, 0), R.id.CodOfer));
		assertTrue(bd.existeenfavoritos("12000002"));
	}
}
