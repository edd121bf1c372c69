package com.galrotec.gva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import feedserver.FeedServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Feeds written for a test and served by the feed stand-in, and screens followed by intent. */
class TestSupport {

	static final String URL = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_";

	static FeedServer serve(File folder, String... regionsAndItems) throws Exception {
		for (int i = 0; i < regionsAndItems.length; i += 2) {
			String feed = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><rss version=\"2.0\"><channel>"
					+ "<title>Ofertas</title>" + regionsAndItems[i + 1] + "</channel></rss>";
			Files.write(new File(folder, "ofemp_" + regionsAndItems[i] + ".xml").toPath(),
					feed.getBytes(StandardCharsets.ISO_8859_1));
		}
		FeedServer server = new FeedServer(folder, 0);
		server.useAsProxy();
		return server;
	}

	/** One feed item: the title starts with the offer's code, the date stands at characters 22-31. */
	static String item(String title, String date, String ocupacion) {
		return "<item><title>" + title + "</title><link>http://ofertas.example/" + title.split(" ")[0]
				+ "</link><description><![CDATA[Fecha de alta oferta: " + date + "<br/>" + title
				+ "]]></description><category>" + ocupacion + "</category><category>España</category>"
				+ "<category>Provincia</category></item>";
	}

	/** The date of daysAgo days before today, as dd/MM/yyyy. */
	static String day(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
	}

	/** Starts the activity that from last asked for, resolved through the manifest. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		T activity = (T) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
