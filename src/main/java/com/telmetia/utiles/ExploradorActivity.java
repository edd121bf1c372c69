/*
 * Shows the page given in the "oferta_link" extra inside a WebView, with a smart banner in the
 * lyanuncio container. When the "anuncio" extra is true, it also loads an interstitial that shows
 * itself once it arrives. The banner follows the activity's pause, resume and destroy callbacks.
 */
package com.telmetia.utiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.admob.BannerAdmob;
import com.garvalin.admob.InterstitialAdmob;
import com.galrotec.gva.R;

public class ExploradorActivity extends Activity {

	private BannerAdmob anuncio;

	String link;

	InterstitialAdmob miinters;

	int segui_logo;

	Context ctx;
	WebView webView;
	ProgressDialog pd = null;

	@Override
	public void onPause() {
		if (anuncio != null)
			anuncio.Pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (anuncio != null)
			anuncio.Resume();
	}

	@Override
	public void onDestroy() {

		if (anuncio != null)
			anuncio.Destroy();

		super.onDestroy();
		finish();
	}

	// Implementamos el método onCreate que permite realizar tareas iniciales
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Establecemos el aspecto visual correspondiente a la actividad
		// actual.
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);

		ctx = this;

		// Utils.abrirexploradorGenerico puts this extra only when it is true; a missing key reads
		// as false, so no interstitial is loaded.
		boolean esanuncio = getIntent().getExtras().getBoolean("anuncio");
		if (esanuncio) {

			miinters = new InterstitialAdmob(ctx, getResources().getString(
					R.string.miadunitidInter));

			miinters.loadInterstitial(false, false);

		}

		link = getIntent().getExtras().getString("oferta_link");
		pd = new ProgressDialog(this);

		// anuncio
		LinearLayout lyanuncio = (LinearLayout) findViewById(R.id.lyanuncio);
		// The banner is created in every case, whatever the anuncio extra says.
		anuncio = new BannerAdmob(this, getResources().getString(
				R.string.miadunitid), BannerAdmob.SMART_BANNER, lyanuncio);
		anuncio.cargar(false, false);

		// Creamos un view object de la interfaz gráfica para modificar su
		// contenido.
		TextView titulo = (TextView) findViewById(R.id.titulo);

		titulo.setText("Link: " + link);

		webView = (WebView) findViewById(R.id.miwebview);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.reload();

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the new URL in the same view keeps link navigation inside this activity
				// instead of handing it to another browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the load of any page whose certificate check fails, with no
				// prompt to the user.
				handler.cancel();// Do not load pages with invalid certificates
			}

		});

		webView.loadUrl(link);
		webView.requestFocus(View.FOCUS_DOWN);

	}

}
