/*
 * Shows one job offer's web page inside a WebView, with all offer data taken from the launching
 * intent's extras. The offer can be shared, and it can be added to or removed from favorites in
 * the local database through AdaptadorBD. While it is a favorite, a follow-up status can be picked
 * and stored together with the day the screen opened. Each database use opens and closes
 * AdaptadorBD around the call, and the handlers share the row id, the date text and the follow-up
 * views. A banner ad follows the activity lifecycle, and an interstitial loads only when the
 * intent asks for it.
 */
package com.galrotec.gva;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appmobdev.share.Social;
import com.garvalin.admob.BannerAdmob;
import com.garvalin.admob.InterstitialAdmob;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebViewActivity extends Activity {
	
	
	WebView webView;
	ProgressDialog pd = null;
	ToggleButton btnfavoritos;
	Button btnsegui;
	String link;
	String title;
	String desc;
	Context ctx;
	String codigo;
	String fecha;
	String ocupacion;
	String pais;
	String provincia;
	/**
	 * Favorite row id: read from the extras, replaced by the insert result when the offer is
	 * added, and used by the status update.
	 */
	long id;
	
	InterstitialAdmob miinters;
	
	/**
	 * fecha_st is formatted once in onCreate as dd/MM/yyyy, so every write from this screen uses
	 * that day.
	 */
	String seguimiento,fecha_segui,fecha_st;
	int segui_logo;
	
	private AdaptadorBD mibd;
	
	LinearLayout lyseguimiento;
	TextView tvfechasegui;
	
	private BannerAdmob anuncio;
    
	@Override
	public void onPause() {
		if(anuncio != null)anuncio.Pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(anuncio != null)anuncio.Resume();
	}

	@Override
	public void onDestroy() {
		if(anuncio != null)anuncio.Destroy();
		super.onDestroy();
		finish();
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		

		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		
		
		Calendar cal = new GregorianCalendar();
		
		Date date = cal.getTime();
		SimpleDateFormat fecha_format = new SimpleDateFormat("dd/MM/yyyy");
	    fecha_st = fecha_format.format(date); 


		ctx = this;
		
		// getExtras() must not be null; a missing boolean reads as false, a missing long as 0 and
		// missing strings as null.
		boolean auxmostraranuncio = getIntent().getExtras().getBoolean("anuncio");
		
		if(auxmostraranuncio){
			miinters = new InterstitialAdmob(ctx, getResources().getString(R.string.miadunitidInter));
			miinters.loadInterstitial(false,false );
		}
		
		
		mibd = new AdaptadorBD(ctx);		
		codigo = getIntent().getExtras().getString("oferta_codigo");
		link = getIntent().getExtras().getString("oferta_link");
		title = getIntent().getExtras().getString("oferta_titulo");
		desc = getIntent().getExtras().getString("oferta_descripcion");
		fecha = getIntent().getExtras().getString("oferta_fecha");
		ocupacion = getIntent().getExtras().getString("oferta_ocupacion");
		pais = getIntent().getExtras().getString("oferta_pais");
		provincia = getIntent().getExtras().getString("oferta_provincia");
		id = getIntent().getExtras().getLong("oferta_id");
		seguimiento = getIntent().getExtras().getString("oferta_seguimiento");
		segui_logo = getIntent().getExtras().getInt("oferta_segui_logo");
		fecha_segui = getIntent().getExtras().getString("oferta_fecha_segui");
		
		
		
		pd = new ProgressDialog(this);

		
		
		LinearLayout lyanuncio = (LinearLayout) findViewById(R.id.lyanuncio);
		anuncio = new BannerAdmob(this,getResources().getString(R.string.miadunitid),BannerAdmob.SMART_BANNER, lyanuncio);
		anuncio.cargar(false,false);
		
		TextView titulo = (TextView)findViewById(R.id.titulo);

		tvfechasegui=(TextView)findViewById(R.id.tvseguimiento_fecha);
		tvfechasegui.setText(fecha_segui);
		
		titulo.setText("Web Explorer - Oferta: "+codigo);
		
		lyseguimiento=(LinearLayout) findViewById(R.id.lyseguimiento);
		

		Button compartir = (Button) findViewById(R.id.btcompartir);
		compartir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Social.share(ctx, "Oferta Servef: "+WebViewActivity.this.title, "Link: "+WebViewActivity.this.link);
			}
		});
		
		btnsegui=(Button)findViewById(R.id.btseguimiento);
		
		btnsegui.setText(seguimiento);

		
		
		btnsegui.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The list position is the switch index below, so reordering items means
				// reordering the cases. Position 0, No seguir, stores the opc_segui_s text with
				// the seguimiento icon.
				final CharSequence[] items = { "No seguir","Inscrito","En proceso", "Descartado", "Aceptado" };

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Seleccione un estado");
				builder.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {

						String segui = "";
						int seguilogo = 0;
						boolean cambiar = true;
						switch (item) {
						case 0:
							segui = getResources().getString(R.string.opc_segui_s);	
				        	seguilogo=R.drawable.seguimiento;
							break;
						case 1:
							segui = getResources().getString(R.string.opc_segui_i);
							seguilogo=R.drawable.inscrito;
							break;
						case 2:
							segui = getResources().getString(R.string.opc_segui_e);
							seguilogo=R.drawable.enproceso;						
							break;
						case 3:
							segui = getResources().getString(R.string.opc_segui_d);
							seguilogo=R.drawable.descartado;
							break;
						case 4:
							segui = getResources().getString(R.string.opc_segui_a);
							seguilogo=R.drawable.aceptado;
							break;
						default:
							cambiar=false;
							break;
						}

						// Only the status and date arguments carry values; the row is chosen by
						// id, which must already point at this offer's favorite row.
						if(cambiar){
							mibd.open();
							mibd.actualizarFilaFavoritos(id, null, null, null, null, null, null,  null, segui,fecha_st);			
							mibd.close();

							// setCompoundDrawables draws with the drawable's own bounds, so
							// without setBounds the icon would not show; 75 by 75 pixels sizes it.
							Drawable img = getResources().getDrawable( seguilogo );
							img.setBounds(0, 0, 75, 75) ;
							
							btnsegui.setCompoundDrawables( img, null, null, null );  
							btnsegui.setText(segui);		
							tvfechasegui.setText(fecha_st);
						}

						

						// The toast repeats the picked label after the write and the view updates.
						Toast.makeText(getApplicationContext(), items[item],
								Toast.LENGTH_SHORT).show();

					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}

		});

		
		
		btnfavoritos = (ToggleButton) findViewById(R.id.tgbtfavoritos);
		mibd.open();
		
		// Membership is checked by codigo, not id, and it drives the toggle, its colour, the
		// follow-up row and the status icon.
		boolean existe = mibd.existeenfavoritos(codigo);
		mibd.close();
		btnfavoritos.setChecked(existe);
		if(existe)btnfavoritos.setTextColor(getResources().getColor(R.color.texto_rojo));
		else btnfavoritos.setTextColor(getResources().getColor(R.color.gray));
		
		ocultarLayout(!existe, lyseguimiento);
		
		if(existe){
			// segui_logo comes from the extras and must be a valid drawable id here, since
			// getDrawable throws for an unknown one.
			Drawable img = getResources().getDrawable( segui_logo );
			img.setBounds(0, 0, 75, 75) ;
			btnsegui.setCompoundDrawables( img, null, null, null );  
		}
		
		btnfavoritos.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ToggleButton tbaux=(ToggleButton) v;

				if(tbaux.isChecked())
				{
					mibd.open();
					// A new favorite starts with the opc_segui_s status and today's date. Only a
					// result above 0 counts as success and changes id, icon, label and date,
					// although the follow-up row is shown either way.
					long idinsert = mibd.insertarFilaFavorito(codigo, desc, fecha, link, ocupacion, pais, provincia,title, getResources().getString(R.string.opc_segui_s),fecha_st);
					
					ocultarLayout(false, lyseguimiento);
					if(idinsert>0){
						id=idinsert;
						Toast.makeText(ctx, "("+codigo+") Añadida a favoritos.", Toast.LENGTH_SHORT).show();	
						Drawable img = getResources().getDrawable( R.drawable.seguimiento );
						img.setBounds(0, 0, 75, 75) ;
						btnsegui.setCompoundDrawables( img, null, null, null );
						btnsegui.setText(getResources().getString(R.string.opc_segui_s));		
						tvfechasegui.setText(fecha_st);
					}
					
					mibd.close();
					tbaux.setTextColor(getResources().getColor(R.color.texto_rojo));
				}
				else
				{
					mibd.open();
					// Deletion also goes by codigo, and the follow-up row is hidden whether or not
					// a row was removed.
					boolean eliminado = mibd.eliminarFilaFavoritosPorCodigo(codigo);
					if(eliminado)Toast.makeText(ctx, "("+codigo+")Eliminada de favoritos.", Toast.LENGTH_SHORT).show();	
					mibd.close();
					
					ocultarLayout(true, lyseguimiento);
					
					tbaux.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		});

		webView = (WebView) findViewById(R.id.miwebview);

		// JavaScript is switched on for every page opened here, including followed links.
		webView.getSettings().setJavaScriptEnabled(true);      
		webView.reload();

		webView.setWebViewClient(new WebViewClient() {

			@Override
			// Controla si se abren los hipervinculos en el webview.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) { 
				// Rechaza las paginas con certificados no validos
				handler.cancel();
			} 


		});      

		webView.loadUrl(link);
				
		webView.requestFocus(View.FOCUS_DOWN);	

		
	}
	
	/**
	 * INVISIBLE alone keeps the row's space, so height is also set to 0 to collapse it and set
	 * back to WRAP_CONTENT to show it. ly must already have layout params, as views inflated from
	 * a layout file do.
	 */
	public void ocultarLayout(boolean oculta, LinearLayout ly)
	{
		if(oculta)
		{
			ly.setVisibility(View.INVISIBLE);		
			ly.getLayoutParams().height=0;	
		}
		else
		{
			ly.setVisibility(View.VISIBLE);		
			ly.getLayoutParams().height=LinearLayout.LayoutParams.WRAP_CONTENT;	
		}

	}


	
	

}
