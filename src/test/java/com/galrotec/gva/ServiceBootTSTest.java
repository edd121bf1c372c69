/*
 * Robolectric tests of ServiceBootTS, which polls the feeds on its timer's thread and posts one
 * notification per feed listing the categories of its new offers. Ids 1 to 4 go with Alicante,
 * Castellón, Valencia and Europa, as the asserts show. Each test serves feeds from a temporary
 * folder and creates the service through poll. tearDown then destroys the service and stops the
 * server.
 */
package com.galrotec.gva;

import static com.galrotec.gva.TestSupport.URL;
import static com.galrotec.gva.TestSupport.day;
import static com.galrotec.gva.TestSupport.item;
import static com.galrotec.gva.TestSupport.serve;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telmetia.utiles.Utils;
import com.velretix.serviceboot.ServiceBootTS;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceBootTSTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FeedServer feeds;
	private ServiceController<ServiceBootTS> service;

	@After
	public void tearDown() {
		// Both fields are set in every test, through serve and poll.
		service.destroy();
		feeds.stop();
	}

	/** Creates the service, which polls on its timer's thread, and waits for Europa's notice: Europa is polled last. */
	private ShadowNotificationManager poll() throws InterruptedException {
		service = Robolectric.buildService(ServiceBootTS.class).create();
		ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits at most 200 × 50 ms, about 10 seconds, and then returns anyway, leaving the
		// asserts to fail.
		for (int i = 0; i < 200 && notices.getNotification(4) == null; i++) {
			Thread.sleep(50);
		}
		return notices;
	}

	private static CharSequence[] lines(Notification notice) {
		// The notification lists its categories as text lines.
		return notice.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
	}

	@Test
	public void notifiesTheNewOffersOfEachEnabledFeedAndStoresTheNewestDate() throws Exception {
		Utils ut = new Utils(RuntimeEnvironment.getApplication());
		for (String region : new String[] { "alicante", "castellon", "valencia", "europa" }) {
			// Every feed's stored date is day(5).
			ut.cambiarfechaSharedPreferences(URL + region + ".xml", day(5));
		}
		// Clicking Castellón's box turns off its notifications, so id 2 stays empty.
		Robolectric.setupActivity(MiSharedPreferences.class).findViewById(R.id.checknotifyCastellon).performClick();
		feeds = serve(folder.getRoot(),
				"alicante", item("03000001 CAMARERO", day(0), "Camareros") + item("03000002 COCINERO", day(1), "Cocineros")
						+ item("03000003 PEON", day(5), "Peones") + item("03000004 CHOFER", day(2), "Conductores"),
				"castellon", item("12000001 CAMARERO", day(0), "Camareros"),
				"valencia", item("46000001 CAMARERO", day(6), "Camareros"),
				"europa", item("EU00000001 COCINERO", day(1), "Cocineros"));

		ShadowNotificationManager notices = poll();

		// Alicante lists day(0) and day(1). Listing stops at PEON, dated day(5) and not newer than
		// the stored date, so CHOFER after it is left out.
		assertArrayEquals(new CharSequence[] { "Camareros", "Cocineros" }, lines(notices.getNotification(1)));
		assertNull(notices.getNotification(2));
		// Valencia's only offer, day(6), is older than its stored day(5), so there is no notice
		// and the stored date stays.
		assertNull(notices.getNotification(3));
		assertArrayEquals(new CharSequence[] { "Cocineros" }, lines(notices.getNotification(4)));
		// Alicante's stored date becomes its newest offer's date, day(0).
		assertEquals(day(0), ut.leerfechaSharedPreferences(URL + "alicante.xml"));
		assertEquals(day(5), ut.leerfechaSharedPreferences(URL + "valencia.xml"));
	}

	@Test
	public void aStoredKeywordFiltersTheNoticeAndAShortTitleOrAnUnreachableFeedEndsOnlyItsFeed() throws Exception {
		// A keyword stored under the feed URL plus "_pclave" limits Alicante's notice to offers
		// that hold it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.galrotec.gva", 0).edit()
				.putString(URL + "alicante.xml_pclave", "camarero").commit();
		feeds = serve(folder.getRoot(),
				"alicante", item("03000001 CAMARERO", day(0), "Hosteleria") + item("03000002 COCINERO", day(1), "Cocina"),
				"valencia", item("46000001 PEON", day(0), "Peones") + item("4600", day(1), "Nada")
						+ item("46000003 CHOFER", day(1), "Conductores"),
				"europa", item("EU00000001 COCINERO", day(1), "Cocineros"));

		ShadowNotificationManager notices = poll();

		assertArrayEquals(new CharSequence[] { "Hosteleria" }, lines(notices.getNotification(1)));
		// Valencia's "4600" title is too short and ends that feed after PEON, while Europa is
		// still polled.
		assertArrayEquals(new CharSequence[] { "Peones" }, lines(notices.getNotification(3)));
	}
}
