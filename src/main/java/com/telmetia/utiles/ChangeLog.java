package com.telmetia.utiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.galrotec.gva.R;

/**
 * Change log shown once for each installed version. The version seen last is kept in the default
 * preferences; creating a ChangeLog records the running one.
 */
public class ChangeLog {

	private static final String VERSION_KEY = "changelog_version";

	private final Context context;
	private final String lastVersion;
	private final String thisVersion;

	public ChangeLog(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		lastVersion = prefs.getString(VERSION_KEY, "");
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		thisVersion = version;
		prefs.edit().putString(VERSION_KEY, thisVersion).commit();
	}

	/**
	 * True when the running version differs from the one seen on the previous start.
	 */
	public boolean firstRun() {
		return !lastVersion.equals(thisVersion);
	}

	public AlertDialog getFullLogDialog() {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.changelog_titulo)
				.setMessage(R.string.changelog)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
