/*
 * Main search screen: a navigation drawer plus a section fragment with four region toggles, an
 * "all" toggle and a keyword field. miOnclick keeps the rss array in step with the toggles and
 * launches the offer list activity with the keyword, the four feed slots and a "fav" flag. Static
 * fields carry the context, widgets, banner and service intent between onCreate, the fragment's
 * onCreateView and the click and lifecycle handlers, so the section-1 view must exist before
 * miOnclick runs. The background service is stopped while this screen is created and started again
 * in onDestroy. On the first run of a version, the stored date for each of the four feeds is reset
 * and the change log is shown.
 */
package com.galrotec.gva;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.telmetia.utiles.ChangeLog;
import com.telmetia.utiles.Utils;
import com.garvalin.admob.BannerAdmob;
import com.garvalin.admob.InterstitialAdmob;
import com.velretix.serviceboot.ServiceBootTS;

public class HomeActivity extends ActionBarActivity
implements NavigationDrawerFragment.NavigationDrawerCallbacks {
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Assigned only when the section-1 fragment builds its view; they are static so that the
	 * activity's click handler can reach widgets created by the fragment.
	 */
	static ToggleButton btalicante, btcastello, btvalencia, bteuropa, bttodas; // button values
	static EditText ptPalabraClave;     //Id view palabra clave
	static Context ctx; 
	static Intent serviceIntent;
	/**
	 * One slot per feed: 0 Alicante, 1 Castellón, 2 Valencia, 3 Europa. An empty string means the
	 * feed is not selected, and all four slots are always sent as extras.
	 */
	String[] rss = { "", "", "", "" };
	
	Utils ut;
	/**
	 * Created by the fragment, so it can still be null when lifecycle callbacks run; hence the
	 * null checks.
	 */
	static BannerAdmob anuncio;
	InterstitialAdmob miinters; //PARA ANUNCIOS

	@Override
	public void onPause() {
		if (anuncio != null) {
			anuncio.Pause();
		} //PARA ANUNCIOS MOVIL
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (anuncio != null) {
			anuncio.Resume();
		} //Para anuncios bloque captura
	}

	@Override
	public void onDestroy() {
		// Restarts the service stopped in onCreate, so it runs after this screen is gone.
		startService(serviceIntent);
		if (anuncio != null) { 
			anuncio.Destroy(); 
		} //Para anuncios movil
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		// Stored before the fragments attach, since PlaceholderFragment builds its banner with
		// HomeActivity.ctx and the about dialog also uses it.
		HomeActivity.ctx = this;
		serviceIntent = new Intent(this, ServiceBootTS.class);  //Arrancar servicio
		this.stopService(serviceIntent);
		// show History dialog at first boot in new version
		ChangeLog cl = new ChangeLog(this);
		if (cl.firstRun()) {
			ut = new Utils(this);
			// These four feed addresses must match the ones set in miOnclick, because the stored
			// dates appear to be keyed by the address.
			ut.cambiarfechaSharedPreferences("http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_alicante.xml", null); // REINICIAMOS EL CONTROL DE FECHAS PARA LA VERSION NUEVA
			ut.cambiarfechaSharedPreferences("http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_castellon.xml", null);
			ut.cambiarfechaSharedPreferences("http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_valencia.xml", null);
			ut.cambiarfechaSharedPreferences("http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml", null);			
			cl.getFullLogDialog().show();
		}
		
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch (id) {
		case R.id.action_settings:
			// The about layout is shown with no buttons, so the dialog is dismissed only by back
			// or by touching outside it.
			AlertDialog.Builder alertadd = new AlertDialog.Builder(ctx);
			LayoutInflater factory = LayoutInflater.from(ctx);
			final View view = factory.inflate(R.layout.acercade, null);
			alertadd.setView(view);
			alertadd.show();
			return true;
		case R.id.action_favoritos:
			// Empty feed slots plus fav "si" ask the list screen for stored favourites; this must
			// stay in step with the identical case in miOnclick.
			Intent intent2 = new Intent("com.galrotec.gva.ListaOfertasActivity");
			intent2.putExtra("fav", "si");
			intent2.putExtra("rss0", "");
			intent2.putExtra("rss1", "");
			intent2.putExtra("rss2", "");
			intent2.putExtra("rss3", "");
			startActivity(intent2);
			return true;
		case R.id.action_buscoempleo:
			// Opens the other app if it is installed, otherwise its store page.
			Intent intent3 = getOpenBuscoEmpleoIntent(this);
			startActivity(intent3);
			return true;			
		case R.id.action_preferencias:
			Intent intent = new Intent(this, MiSharedPreferences.class);
			startActivity(intent);
			return true; 
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Drawer positions start at 0 and sections at 1, so position 0 becomes section 1, the only
		// section that builds a view.
		fragmentManager.beginTransaction()
		.replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
		.commit();
	}

	public void onSectionAttached(int number) {
		// No case performs any action, so attaching a section has no effect.
		switch (number) {
		case 2:
			break;
		case 3:
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Restores the standard mode and the app title, which the drawer may have changed while it
		// was open.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.app_name));
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number is passed in arguments rather than a field, so it survives when
			// the system recreates the fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = null;

			// Any other section number returns a null view, meaning the fragment has no UI and the
			// static widgets keep their earlier values.
			if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
				rootView = inflater.inflate(R.layout.fragment_main, container, false);	

				// The banner is placed into R.id.lyanuncio of this view and stored statically so
				// that the activity can pause, resume and destroy it.
				anuncio = new BannerAdmob(HomeActivity.ctx, this.getResources().getString(R.string.miadunitid), BannerAdmob.SMART_BANNER, rootView, R.id.lyanuncio);
				anuncio.cargar(false, false); 
				
				btalicante = (ToggleButton) rootView.findViewById(R.id.btalicante);
				btcastello = (ToggleButton) rootView.findViewById(R.id.btcastellon);
				btvalencia = (ToggleButton) rootView.findViewById(R.id.btvalencia);
				bteuropa = (ToggleButton) rootView.findViewById(R.id.bteuropa);
				bttodas = (ToggleButton) rootView.findViewById(R.id.bttodas);
				ptPalabraClave = (EditText) rootView.findViewById(R.id.edPalClave);
			}
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((HomeActivity) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER));        
		}     
	}

	// Método boton SEARCH 
	public void miOnclick(View v)   {
		// Each region toggle sets or clears only its own slot; "all" sets all four toggles and
		// slots together; search and favourites start the list screen.
		switch (v.getId()) {
		case R.id.btcastellon:
			if (btcastello.isChecked())
			{
				rss[1] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_castellon.xml";
			} else
			{
				rss[1] = "";
			}
			break;
		case R.id.btvalencia:
			if (btvalencia.isChecked())
			{
				rss[2] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_valencia.xml";
			} else
			{
				rss[2] = "";
			}
			break;
		case R.id.btalicante: 
			if (btalicante.isChecked())
			{
				rss[0] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_alicante.xml";
			} else
			{
				rss[0] = "";
			}
			break;
		case R.id.bteuropa:
			if (bteuropa.isChecked())
			{
				rss[3] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml";
			} else
			{
				rss[3] = "";
			}
			break;
		case R.id.bttodas:
			if (bttodas.isChecked())
			{
				// setChecked does not fire the click handler, so the slots are assigned directly
				// below instead of through each toggle's own case.
				bteuropa.setChecked(true);
				btvalencia.setChecked(true);
				btalicante.setChecked(true);
				btcastello.setChecked(true);
				rss[0] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_alicante.xml";
				rss[1] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_castellon.xml";
				rss[2] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_valencia.xml";
				rss[3] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml";
			} else
			{
				bteuropa.setChecked(false);
				btvalencia.setChecked(false);
				btalicante.setChecked(false);
				btcastello.setChecked(false);
				rss[0] = "";
				rss[1] = "";
				rss[2] = "";
				rss[3] = "";
			}
			break;
		case R.id.btbuscar:
			Intent intent = new Intent("com.galrotec.gva.ListaOfertasActivity");
			// For example, with only Alicante and Europa on, rss0 and rss3 carry addresses while
			// rss1 and rss2 are empty.
			intent.putExtra("pc", ptPalabraClave.getText().toString());
			intent.putExtra("rss0", rss[0]);
			intent.putExtra("rss1", rss[1]);
			intent.putExtra("rss2", rss[2]);
			intent.putExtra("rss3", rss[3]);
			intent.putExtra("fav", "no");   //No es activity de favoritos
			startActivity(intent);
			break;
		case R.id.action_favoritos:
			Intent intent2 = new Intent("com.galrotec.gva.ListaOfertasActivity");
			intent2.putExtra("fav", "si");
			intent2.putExtra("rss0", "");
			intent2.putExtra("rss1", "");
			intent2.putExtra("rss2", "");
			intent2.putExtra("rss3", "");
			startActivity(intent2);
			break;
		default:
			break;

		}
		// Runs after every click: unchecking Valencia after "all" clears "all" but leaves the
		// other three on, and checking the last remaining region turns "all" on.
		if (btalicante.isChecked() && btcastello.isChecked()
				&& bteuropa.isChecked() && btvalencia.isChecked()) {
			bttodas.setChecked(true);
		} else {
			bttodas.setChecked(false);
		}       
	}
	///////////////METODOS PRIVADOS PARA APLICACION
	public void enviarmailaempresa(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		String[] to = {"contacto@example.com"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contacto Trabajo Valenciano");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Hola. Me pongo en contacto con usted...");
		emailIntent.setType("message/rfc822");
		// The chooser lets the user pick the mail app each time.
		startActivity(Intent.createChooser(emailIntent, "Email "));
	}
	public static Intent getOpenBuscoEmpleoIntent(Context context) { 
		Intent intent;
		try {
			// Only checks whether the package is installed; a NameNotFoundException means it is
			// absent.
			context.getPackageManager().getPackageInfo("com.galrotec.buscoempleo", 0);
			intent = new Intent(Intent.ACTION_VIEW);
			// An explicit class name launches that app's main screen directly.
			intent.setClassName("com.galrotec.buscoempleo", "com.galrotec.buscoempleo.MainActivity");
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback opens the store listing, handled by whichever app claims that web
			// address.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galrotec.buscoempleo")); 
		}
		return intent;
	}
}
