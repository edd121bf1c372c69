package com.appmobdev.share;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text through the apps that the user chooses.
 */
public class Social {

	public static void share(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, "Compartir"));
	}
}
