/*
 * Reads and writes settings in one private preferences file. It stores on/off flags as "T"/"F"
 * strings and per-key last-update dates under "fecha_ult_actualizacion_" plus the key. Feed date
 * strings are normalized by stripping English or Spanish weekday prefixes and GMT and turning
 * month names into numbers, then compared with a stored dd/MM/yyyy date. It also starts the two
 * browser activities with the link in "oferta_link" and checks for any connected network.
 */
package com.telmetia.utiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galrotec.gva.WebViewActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers over the "com.galrotec.gva" preferences file. The context sits in a static field set by the
 * constructor, so the static estadopreferencesbooleanas needs a Utils created first.
 */
public class Utils {

	/**
	 * Shared by all instances; each new Utils replaces it, so every method uses the context passed
	 * in last.
	 */
	private static Context mictx;

	public static boolean estadopreferencesbooleanas(String sharedkey) {

		SharedPreferences prefs = mictx.getSharedPreferences(
				"com.galrotec.gva", Context.MODE_PRIVATE);
		// A missing key defaults to "T", so an unset flag counts as on.
		String valor = prefs.getString(sharedkey, "T");

		// Matching ignores case, so "t" also gives true; any other string, such as the "F" written
		// by activasonido and activavibracion, gives false.
		return valor.equalsIgnoreCase("T") ? true : false;

	}

	public void cambiarestadopreferences(String shared, String valor) {

		SharedPreferences prefs = mictx.getSharedPreferences(
				"com.galrotec.gva", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(shared, valor);
		// commit writes synchronously and blocks until the file is saved.
		ed.commit();

	}

	public Utils(Context ctx) {
		mictx = ctx;
	}

	public String leerfechaSharedPreferences(String sharedkey) {

		SharedPreferences prefs = mictx.getSharedPreferences(
				"com.galrotec.gva", Context.MODE_PRIVATE);

		// Uses the same key prefix that cambiarfechaSharedPreferences writes, and returns a fixed
		// default date when nothing has been stored for this key.
		return prefs.getString("fecha_ult_actualizacion_" + sharedkey,
				"01/01/2014");
	}

	public void cambiarfechaSharedPreferences(String shared, String fechapass) {

		String aux = fechapass;

		if (aux != null) {
			// Drops the weekday prefix, turns a spaced month name into a dashed number and removes
			// GMT and the listed offsets; for example "Mon, " vanishes and " Jul " becomes "-07-".
			// " Mar " with spaces on both sides matches as a month while "Mar, " with a comma
			// matches as a weekday, so the two do not collide.
			aux = aux.replace("Mon, ", "").replace("Tue, ", "")
					.replace("Wed, ", "").replace("Thu, ", "")
					.replace("Fri, ", "").replace("Sat, ", "")
					.replace("Sun, ", "").replace(" Jan ", "-01-")
					.replace(" Fab ", "-02-").replace(" Mar ", "-03-")
					.replace(" Apr ", "-04-").replace(" May ", "-05-")
					.replace(" Jun ", "-06-").replace(" Jul ", "-07-")
					.replace(" Aug ", "-08-").replace(" Sep ", "-09-")
					.replace(" Oct ", "-10-").replace(" Nov ", "-11-")
					.replace(" Dec ", "-12-").replace(" GMT", "")

					.replace("Lun, ", "").replace("Mar, ", "")
					.replace("Mie, ", "").replace("Jue, ", "")
					.replace("Vie, ", "").replace("Sab, ", "")
					.replace("Dom, ", "").replace(" Ene ", "-01-")
					.replace(" Feb ", "-02-").replace(" Mar ", "-03-")
					.replace(" Abr ", "-04-").replace(" May ", "-05-")
					.replace(" Jun ", "-06-").replace(" Jul ", "-07-")
					.replace(" Ago ", "-08-").replace(" Sep ", "-09-")
					.replace(" Oct ", "-10-").replace(" Nov ", "-11-")
					.replace(" Dic ", "-12-")

					.replace("+0000", "").replace("+0001", "")
					.replace("+0002", "").replace("+0003", "")
					.replace("+0004", "").replace("+0005", "")
					.replace("+0006", "").replace("+0007", "")
					.replace("+0008", "").replace("+0009", "")
					.replace("+0010", "").replace("+0011", "")
					.replace("-0000", "").replace("-0001", "")
					.replace("-0002", "").replace("-0003", "")
					.replace("-0004", "").replace("-0005", "")
					.replace("-0006", "").replace("-0007", "")
					.replace("-0008", "").replace("-0009", "")
					.replace("-0010", "").replace("-0011", "");

			// +mie, 02 jul 2014 11:52:00 +0200
		} else if (aux == null) // cuando no hay fecha en el xml pondremos la
								// fecha de hoy
		{

			// With no date given, today's date is stored in dd/MM/yyyy, the same form as the
			// default in leerfechaSharedPreferences.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df3 = new SimpleDateFormat("dd/MM/yyyy");
			Date fecha = c.getTime();
			aux = df3.format(fecha);
		}

		SharedPreferences prefs = mictx.getSharedPreferences(
				"com.galrotec.gva", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = prefs.edit();
		// Stored in whatever form the branch above produced: either the normalized feed string or
		// today's date.
		ed.putString("fecha_ult_actualizacion_" + shared, aux);
		ed.commit();
		Log.i("SERVICIOts", "CAMBIO FECHA " + aux);

	}

	public boolean funfechamayor(String fechaXmlst, String fechaMovilst) {

		// formato fecha de illes
		// Lun, 28 Jul 2014 05:33:07 +0000
		// +mie, 02 jul 2014 11:52:00 +0200

		// fecha movil
		// dd/MM/yyyy
		// 28/07/2014

		String aux = fechaXmlst;
		// Same normalization as in cambiarfechaSharedPreferences, except that offsets other than
		// "+0000" are not removed here.
		aux = aux.replace("Mon, ", "").replace("Tue, ", "").replace("Wed, ", "")
				.replace("Thu, ", "").replace("Fri, ", "").replace("Sat, ", "")
				.replace("Sun, ", "").replace(" Jan ", "-01-")
				.replace(" Fab ", "-02-").replace(" Mar ", "-03-")
				.replace(" Apr ", "-04-").replace(" May ", "-05-")
				.replace(" Jun ", "-06-").replace(" Jul ", "-07-")
				.replace(" Aug ", "-08-").replace(" Sep ", "-09-")
				.replace(" Oct ", "-10-").replace(" Nov ", "-11-")
				.replace(" Dec ", "-12-").replace(" GMT", "")

				.replace("Lun, ", "").replace("Mar, ", "")
				.replace("Mie, ", "").replace("Jue, ", "")
				.replace("Vie, ", "").replace("Sab, ", "")
				.replace("Dom, ", "").replace(" Ene ", "-01-")
				.replace(" Feb ", "-02-").replace(" Mar ", "-03-")
				.replace(" Abr ", "-04-").replace(" May ", "-05-")
				.replace(" Jun ", "-06-").replace(" Jul ", "-07-")
				.replace(" Ago ", "-08-").replace(" Sep ", "-09-")
				.replace(" Oct ", "-10-").replace(" Nov ", "-11-")
				.replace(" Dic ", "-12-").replace(" GMT", "");

		String sFecha = aux;

		DateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");

		// Only the "+0000" offset is stripped; trim then removes the trailing space left by the
		// removals.
		sFecha = sFecha.replace("+0000", "").trim();
		Log.i("SERVICEBOOTts", sFecha + " > " + fechaMovilst);
		Date fechaXml = null;
		try {
			fechaXml = formatoDelTexto.parse(sFecha);
		} catch (Exception ex) {
			Log.e("casting fecha xml", ex.getMessage());
			ex.printStackTrace();
		}

		DateFormat formatoDelTexto2 = new SimpleDateFormat("dd/MM/yyyy");

		Date fechaMovil = null;
		try {
			// fechaMovilst is expected in dd/MM/yyyy, the form written for missing dates and the
			// form of leerfechaSharedPreferences's default.
			fechaMovil = formatoDelTexto2.parse(fechaMovilst);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// True only when the feed date is strictly later; equal dates give false.
		return fechaXml.compareTo(fechaMovil) > 0 ? true : false;

	}

	public void abrirexploradorGenerico(String link, boolean poneranuncio) {
		Intent i = new Intent(mictx, ExploradorActivity.class);

		// The extra is left out rather than set to false, and ExploradorActivity reads a missing
		// key as false.
		if (poneranuncio)
			i.putExtra("anuncio", true);

		i.putExtra("oferta_link", link);
		mictx.startActivity(i);
	}

	public void abrirexplorador(String link) {
		// Uses the same link extra as abrirexploradorGenerico but opens WebViewActivity and adds
		// no anuncio extra.
		Intent i = new Intent(mictx, WebViewActivity.class);
		i.putExtra("oferta_link", link);
		mictx.startActivity(i);
	}

	public void activavibracion(boolean activated) {

		SharedPreferences prefs = mictx.getSharedPreferences(
				"com.galrotec.gva", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = prefs.edit();
		// Stored as "T"/"F" text so estadopreferencesbooleanas can read it back.
		if (activated)
			ed.putString("notifity_vibration", "T");
		else
			ed.putString("notifity_vibration", "F");
		ed.commit();
	}

	public void activasonido(boolean activated) {

		SharedPreferences prefs = mictx.getSharedPreferences(
				"com.galrotec.gva", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = prefs.edit();
		if (activated)
			ed.putString("notifity_sonido", "T");
		else
			ed.putString("notifity_sonido", "F");
		ed.commit();
	}

	public static boolean verificaConexion(Context ctx) {
		boolean bConectado = false;
		ConnectivityManager connec = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No sólo wifi, también GPRS
		NetworkInfo[] redes = connec.getAllNetworkInfo();
		// Scans every network without stopping early; the result is true if any network reports
		// CONNECTED, and false for an empty array.
		for (int i = 0; i < redes.length; i++) {
			// Si alguna red tiene conexión, será true
			if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
				bConectado = true;
			}
		}

		return bConectado;
	}

}
