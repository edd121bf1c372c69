/*
 * Drives one offer from a served feed into WebViewActivity and checks the page it loads, its
 * title, and the favourite and follow-up state it keeps in AdaptadorBD. The test serves a single
 * Alicante item, runs the search, opens the row's web button and follows the intent. It then turns
 * the favourite on, picks a follow-up state from the dialog and turns it off, checking the
 * database row and the follow-up panel after each step.
 */
package com.galrotec.gva;

import static com.galrotec.gva.ListaOfertasActivityTest.row;
import static com.galrotec.gva.ListaOfertasActivityTest.search;
import static com.galrotec.gva.TestSupport.day;
import static com.galrotec.gva.TestSupport.follow;
import static com.galrotec.gva.TestSupport.item;
import static com.galrotec.gva.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import feedserver.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class WebViewActivityTest {

	/**
	 * Gives each test a fresh folder for the feed files, removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void detailLoadsTheOfferPageAndSavesItsFavouriteAndState() throws Exception {
		// Runs each AsyncTask inline on the calling thread, so the feed download ends before
		// search returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FeedServer feeds = serve(folder.getRoot(), "alicante", item("03000001 CAMARERO", day(1), "Camareros"));
		ListaOfertasActivity board = search("", R.id.btalicante);
		// The offer is already in the list, so nothing after this needs the server.
		feeds.stop();
		row(board, 0).findViewById(R.id.btverweb).performClick();
		WebViewActivity detail = follow(board);

		WebView page = (WebView) detail.findViewById(R.id.miwebview);
		assertEquals("http://ofertas.example/03000001", shadowOf(page).getLastLoadedUrl());
		assertEquals("Web Explorer - Oferta: 03000001", ((TextView) detail.findViewById(R.id.titulo)).getText());
		View seguimiento = detail.findViewById(R.id.lyseguimiento);
		// The follow-up panel stays hidden while the offer is not a favourite.
		assertEquals(View.INVISIBLE, seguimiento.getVisibility());

		AdaptadorBD bd = new AdaptadorBD(detail).open();
		detail.findViewById(R.id.tgbtfavoritos).performClick();
		// A new favourite starts with the follow-up state Seguimiento.
		assertEquals("Seguimiento", bd.devofertafavorita("03000001").getSeguimiento());
		assertEquals(View.VISIBLE, seguimiento.getVisibility());

		detail.findViewById(R.id.btseguimiento).performClick();
		// Picks the dialog's fifth entry, index 4, which is stored and shown as Aceptado.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("Aceptado", bd.devofertafavorita("03000001").getSeguimiento());
		assertEquals("Aceptado", ((TextView) detail.findViewById(R.id.btseguimiento)).getText());

		detail.findViewById(R.id.tgbtfavoritos).performClick();
		// Turning the favourite off deletes its row and hides the panel again.
		assertNull(bd.devofertafavorita("03000001"));
		assertEquals(View.INVISIBLE, seguimiento.getVisibility());
		bd.close();
	}
}
