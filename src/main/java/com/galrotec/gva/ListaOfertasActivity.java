/*
 * Shows a list of job offers read either from up to four RSS feeds named in the intent extras or,
 * when the "fav" extra is "si", from the favourites stored through AdaptadorBD. PostAsync parses
 * the feeds off the UI thread into ofertas. On the UI thread it then swaps in stored favourite
 * copies, sorts the list and builds the OfertaAdapter. After that, the search text, the state
 * spinner and the two toggles all call filtrarofertas, which rebuilds the adapter over the full
 * list or over ofertas_filtro, and UpdateDisplayings refreshes the counters. Each row can add or
 * remove a favourite, change its follow-up state, share the offer or open a detail screen;
 * onResume reconciles the offer last opened there with the database.
 */
package com.galrotec.gva;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appmobdev.share.Social;
import com.telmetia.utiles.Utils;
import com.garvalin.admob.BannerAdmob;
import com.garvalin.admob.InterstitialAdmob;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//Activtiy que muestra un ListView con las ofertas cargadas de un RSS. 
public class ListaOfertasActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Offer currently being built by the feed parser; a fresh object is assigned at each item
	 * start tag and filled by the tags that follow.
	 */
	public Oferta oferta=null;

	
	Button filtrarmegusta;
	Button filtrarfecha;
	Spinner mispestados=null;
	
	ListView lv;
	/**
	 * Master list; in favourites mode it is replaced with the database list, otherwise it is
	 * appended to from the background thread before any adapter exists.
	 */
	public ArrayList<Oferta> ofertas= new ArrayList<Oferta>();
	/**
	 * Cleared and refilled on every filtering pass that has at least one active criterion; the
	 * adapter then points at this list instead of ofertas.
	 */
	public ArrayList<Oferta> ofertas_filtro = new ArrayList<Oferta>();
	/**
	 * Every getView call appends the holder it just built for a row.
	 */
	public ArrayList<OfertalayoutHolder> olyholders = new ArrayList<OfertalayoutHolder>();
	
	
	/**
	 * Set when a row's detail screen is opened, so onResume can reload that offer's favourite
	 * state when the user comes back.
	 */
	Oferta oferta_return_activity = null;
	
	
	/**
	 * Null until onPostExecute runs; filtrarofertas replaces it with a new instance on each pass,
	 * so other code must read it through this field.
	 */
	OfertaAdapter adapter;
	TextView txtDisplayFav;
	TextView textViewDisplaying;
	
	OfertalayoutHolder olyholder = null;
	AdaptadorBD mibd = null;
	
	/**
	 * True when the list comes from stored favourites; every offer shown then counts as a
	 * favourite, and unmarking one removes it from the list.
	 */
	boolean pantalla_fav=false;

	/**
	 * Counts category tags inside the current item: the first is the occupation, the second the
	 * country and the third the province. It is reset at each item end.
	 */
	private int entra;
	
    Utils ut;
    /**
     * True at the start of each feed, so only the first completed item of that feed has its date
     * recorded through ut.
     */
    boolean primeravez;
    
	private BannerAdmob anuncio;
	InterstitialAdmob miinters;

	LinearLayout lybusqueda;
	LinearLayout lytablon;
	
	
    EditText et;
    String pclave;
    
    
    ToggleButton btmegustas;
    ToggleButton bthoy;
    
    TextView txtpalabraclave;
    
    /**
     * Empty means no state filter; otherwise it holds one of the opc_segui_* strings chosen in the
     * spinner.
     */
    String filtroestado ="";
	
	/**
	 * Returns null instead of throwing when the connection fails, so callers must check for null
	 * before parsing.
	 */
	public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
        	Log.e("inputStream", "Error:"+e.getMessage());
            return null;
        }
    }
	
	/**
	 * GONE removes the layout from measuring as well as from view, so the other panel takes its
	 * space.
	 */
	public void ocultarLayout (boolean oculta, LinearLayout ly){
		if (oculta) {
	        ly.setVisibility(android.view.View.GONE);
		}else{
	        ly.setVisibility(android.view.View.VISIBLE);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buscar, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// The banner is paused in onPause and resumed here, following the activity's visibility.
		if(anuncio != null)
			anuncio.Resume();
		
		
		if (adapter!= null){
			
			// The offer last opened in the detail screen may have changed state there, so it is
			// reloaded from the database. On the favourites screen it is removed if no longer
			// stored, otherwise replaced. On the normal screen it is replaced while it is still a
			// favourite, and otherwise loses its favourite id and state.
			if(oferta_return_activity !=null){
		
				// The database is opened only for this one lookup and closed straight away, as it
				// is throughout this class.
				mibd.open();
				Oferta oferaux = mibd.devofertafavorita (oferta_return_activity.codigo);
				mibd.close();
				boolean existe = false;
				if (oferaux != null)
						existe= true;
				
				if (pantalla_fav) {
				
					if (existe == false){
						ofertas.remove(oferta_return_activity);
						oferta_return_activity=null;
					}else{
						int pos = ofertas.indexOf(oferta_return_activity);
						if (pos >= 0){
							ofertas.set(pos, oferaux);
						}
					}
					
				}else{
					
					if (existe ==true){
						int pos = ofertas.indexOf(oferta_return_activity);
						if (pos >= 0){
							ofertas.set(pos, oferaux);
						}
					}else{
						// An id of 0 makes the offer fail the id > 0 test used for the likes
						// filter and counter, so the list matches the removed favourite without
						// reloading.
						oferta_return_activity.setId(0);
						oferta_return_activity.setSeguimiento("");
					}
				}
			}
		
			// UpdateDisplayings counts from whichever list the current adapter holds, the full
			// list or the filtered one.
			adapter.notifyDataSetChanged();
	        UpdateDisplayings(adapter.items);
		}

	}
    
    @Override
    public void onPause(){
    	if(anuncio != null)
        	anuncio.Pause();
    	super.onPause();
    }
    
    @Override
    public void onDestroy(){
    	if(anuncio != null)
        	anuncio.Destroy();   	
  	
    	super.onDestroy();
    	finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lista_ofertas);
   
        et = (EditText) findViewById(R.id.etbuscar);

        mibd = new AdaptadorBD(this);

       
        lv = (ListView) findViewById(R.id.lv);
    
        ut = new Utils(this); //Crear el objeto 
    
        //Descargar el xml y leer los items
        new PostAsync().execute();
             
        lv.setOnItemClickListener(this);
        
        Bundle extras = getIntent().getExtras(); 
    	// A missing "anuncio" extra reads as false, but the extras bundle itself must be present
    	// or this line throws.
    	boolean banuncio = extras.getBoolean("anuncio"); 
    	
    	if (banuncio==true){
    		miinters = new InterstitialAdmob(this, getResources().getString(R.string.miadunitidInter));
            miinters.loadInterstitial(false, false);
    	}
    	
    	mispestados =(Spinner) findViewById(R.id.spnestados); 
    	ArrayAdapter<CharSequence> adapter_spinner = ArrayAdapter.createFromResource(this, R.array.estados, R.layout.spinner_item);
    	adapter_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// The spinner may report its initial selection at layout; the adapter null check in
    	// filtrarofertas makes that call a no-op while the feeds are still loading.
    	mispestados.setAdapter(adapter_spinner);
    	
    	btmegustas =(ToggleButton) findViewById(R.id.btmegustas);  
    	bthoy =(ToggleButton) findViewById(R.id.bthoy);  
    	txtpalabraclave =(TextView) findViewById(R.id.txtpalabraclave);  
       	// This local shadows the field pclave and is used only for the label; the parser reads the
       	// extra again for itself.
       	String pclave =getIntent().getExtras().getString("pc");
       	
    	txtpalabraclave.setText(pclave);
        
    	LinearLayout lyanuncio = (LinearLayout) findViewById(R.id.lyanuncio);
        anuncio = new BannerAdmob (this, getResources().getString(R.string.miadunitid), BannerAdmob.SMART_BANNER, lyanuncio);
        anuncio.cargar(false,false);
        
        lybusqueda= (LinearLayout) findViewById(R.id.lybusqueda);
        lytablon = (LinearLayout) findViewById(R.id.lytablon);
        
        // The list header starts visible and the search bar hidden; the search and close buttons
        // swap them.
        ocultarLayout(false, lytablon);
        ocultarLayout(true, lybusqueda);

        // Each toggle refilters with its own new state plus the current text, spinner state and
        // other toggle, so all four criteria always apply together.
        bthoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bthoy.isChecked()){
					filtrarofertas(et.getText().toString(), filtroestado, true,btmegustas.isChecked());
					bthoy.setTextColor(getResources().getColor(R.color.texto_rojo));
				}else{
					filtrarofertas(et.getText().toString(), filtroestado, false,btmegustas.isChecked());
					bthoy.setTextColor(getResources().getColor(R.color.gray));
				}			
			}
		});
        
        btmegustas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btmegustas.isChecked()){
					filtrarofertas(et.getText().toString(), filtroestado, bthoy.isChecked(), true);
					btmegustas.setTextColor(getResources().getColor(R.color.texto_rojo));
				}else{
					filtrarofertas(et.getText().toString(), filtroestado, bthoy.isChecked(), false);
					btmegustas.setTextColor(getResources().getColor(R.color.gray));
				}			
			}
		});  
       
        mispestados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner's positions map to states in the order S, E, I, A, D, while the row
				// dialog below uses S, I, E, D, A. Each mapping must follow its own string array.
				switch (position){
				case 0:
					filtroestado= "";
					break;
				case 1:
					filtroestado= getResources().getString(R.string.opc_segui_s);
					break;
				case 2:
					filtroestado= getResources().getString(R.string.opc_segui_e);
					break;
				case 3:
					filtroestado= getResources().getString(R.string.opc_segui_i);
					break;
				case 4:
					filtroestado= getResources().getString(R.string.opc_segui_a);
					break;
				case 5:
					filtroestado= getResources().getString(R.string.opc_segui_d);
					break;
				default:
					filtroestado= "";
					break;
				}
				
				filtrarofertas(et.getText().toString(), filtroestado, bthoy.isChecked(),btmegustas.isChecked());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
		});
        
		TextView titulo = (TextView) findViewById(R.id.titulo);
		// The "fav", "rss0" to "rss3" extras must all be non-null, since equalsIgnoreCase is
		// called on them directly. The title joins the regions with a non-empty feed; for example,
		// rss0 and rss2 set gives "Tablón de anuncios de Alicante, Valencia".
		if (getIntent().getExtras().getString("fav").equalsIgnoreCase("si")){
			titulo.setText("Ofertas Favoritas");
		}else{
			
	        String aux = "";
	        if (!getIntent().getExtras().getString("rss0").equalsIgnoreCase("")){
	        	aux = "Alicante";
	        }
	              
	        if (!getIntent().getExtras().getString("rss1").equalsIgnoreCase("")){
	        	if (aux.equalsIgnoreCase("")){
	        		aux = "Castellón";
	        	}else{
	        		aux = aux + ", Castellón";
	        	}
	        }
	        
	        if (!getIntent().getExtras().getString("rss2").equalsIgnoreCase("")){
	        	if (aux.equalsIgnoreCase("")){
	        		aux = "Valencia";
	        	}else{
	        		aux = aux + ", Valencia";
	        	}
	        }
	        
	        if (!getIntent().getExtras().getString("rss3").equalsIgnoreCase("")){
	        	if (aux.equalsIgnoreCase("")){
	        		aux = "Europa";
	        	}else{
	        		aux = aux + ", Europa";
	        	}
	        }
	        
	        titulo.setText("Tablón de anuncios de "+ aux);
		}
		
		
		 et.addTextChangedListener(new TextWatcher() {

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
            	 // Fires on every keystroke; the text is matched case-insensitively, so
            	 // upper-casing it here does not change the result.
            	 filtrarofertas(et.getText().toString().toUpperCase(), filtroestado, bthoy.isChecked(),btmegustas.isChecked());
            }

             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             }

             public void afterTextChanged(Editable e) {
             }
         });

		 
		 ImageButton btbuscar = (ImageButton) findViewById(R.id.btbuscar);
		 // Opening search hides the list header, focuses the field and asks for the soft keyboard.
		 btbuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarLayout(false, lybusqueda);
				ocultarLayout(true, lytablon);	
				et.requestFocus();
		    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			}
		});
		 
		 ImageButton btcerrarbusqueda = (ImageButton) findViewById(R.id.btcerrarbuscar);
		 btcerrarbusqueda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarLayout(true, lybusqueda);
				ocultarLayout(false, lytablon);	
				// Clearing the text fires the TextWatcher, which refilters and restores the full
				// list when no other filter is active.
				et.setText("");
			}
		});
    }



	/**
	 * Loads the offers without blocking the UI. doInBackground only fills ofertas, while
	 * onPostExecute does all view and adapter work on the UI thread behind a non-cancelable
	 * progress dialog.
	 */
	class PostAsync extends AsyncTask<Void, Void, Void> {
    	
    	private ProgressDialog pd;
    	
    	 @Override
    	    protected void onPreExecute() {
    	        pd = new ProgressDialog(ListaOfertasActivity.this);
    	            pd.show();
    	            pd.setContentView(R.layout.custom_progressdialog);
    	            pd.setCancelable(false);
    	            primeravez=true;
    	    }
    	    
    	    @Override
    	    protected void onPostExecute(Void result) {
    	    	
    	    	// In feed mode each parsed offer is replaced by its stored favourite copy when one
    	    	// exists, so the id, follow-up state and state date come from the database rather
    	    	// than from the feed.
    	    	if (pantalla_fav==false){
    	    		
    	    		try {
    	    		
	    	    		mibd.open();
	    	    		for (int i=0;i<ofertas.size();i++){
	    	    			Oferta oferta = ofertas.get(i);
	    	    			Oferta ofertafav = mibd.devofertafavorita(oferta.getCodigo());
	    	    			if (ofertafav !=null){
	    	    				ofertas.set(i,ofertafav);
	    	    			}
	    	    		}
	    	    		mibd.close();
    	    		}
    	    		catch(Exception e){
    	    			mibd.close();
    	    			Log.e("OnPostExecute", e.getMessage()+ " Código oferta: "+oferta.getCodigo());
    	    		}
    	    	}

    	    	
    	    	// The list is sorted before the adapter is built, so both the unfiltered view and
    	    	// every filtered subset, which keeps the master order, appear in this order.
    	    	Collections.sort(ofertas, Oferta.COMPARA_FECHAS_DESC);
    	    	   
        	    adapter = new OfertaAdapter(ListaOfertasActivity.this, ofertas);
        	    
        	    lv.setAdapter(adapter);

       	    	mibd.open();
       	    	mibd.countfavoritas();
            	mibd.close();
        	    
            	// Sets the found, today and likes counters for the freshly loaded list.
            	UpdateDisplayings(ofertas);
        	    
    	    	
    	    	pd.dismiss();
    	    }
    	    
    	@Override
    	protected Void doInBackground(Void... arg0) {
    		
    		// Favourites mode reads everything from the database and makes no network request.
    		if(getIntent().getExtras().getString("fav").equalsIgnoreCase("si")){
    			
	    		mibd.open();
	    		ofertas = mibd.leerTodosFavoritos_array();
	    		pantalla_fav=true;
	    		mibd.close();
    		
    		}else{
    			
    			pantalla_fav=false;
    			InputStream mi = null;
    		
		        try {
		        	
		        	 // Feeds are read in order, and every parsed item from every non-empty URL is
		        	 // appended to the same list.
		        	 String mirss[] = {"","","",""};
		             mirss[0]= (getIntent().getExtras().getString("rss0"));
		             mirss[1]= (getIntent().getExtras().getString("rss1"));
		             mirss[2]= (getIntent().getExtras().getString("rss2"));
		             mirss[3]= (getIntent().getExtras().getString("rss3"));
		             
		             for(String rss:mirss){
		            	 if (!rss.equalsIgnoreCase("")){
		            		primeravez=true;
		            		
				            URL url = new URL(rss);  
				
				            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				            factory.setNamespaceAware(false);
				            XmlPullParser xpp = factory.newPullParser();
				            mi=getInputStream(url);
				            // A feed that cannot be reached ends the loop like any other IO error.
				            if (mi == null)
				            	throw new IOException("Sin respuesta de " + rss);
				            // The feed is decoded as ISO-8859-1 whatever the XML declaration says.
				            xpp.setInput(mi,"ISO-8859-1");
				            boolean insideItem = false;
				            entra=0;
				            // Stays true unless a keyword is given, in which case it is recomputed
				            // for every item, so with no keyword every item is kept.
				            Boolean filtro=true;
							pclave = getIntent().getExtras().getString("pc");
							
							// A missing keyword becomes the empty string, meaning no filter;
							// otherwise it is upper-cased to match against oferta.busqueda.
							if (pclave == null)
								pclave = "";
							else
								pclave=pclave.toUpperCase();
				
				            // Returns the type of current event: START_TAG, END_TAG, etc..
				            int eventType = xpp.getEventType();
				            while (eventType != XmlPullParser.END_DOCUMENT){
				            	if(eventType == XmlPullParser.START_TAG){
		            	
				            		// Tags are only read while insideItem is true, so the
				            		// channel-level title, link and description before the first
				            		// item are skipped.
				            		if (xpp.getName().equalsIgnoreCase("item")){
				            			insideItem = true;
				            			oferta = new Oferta();
				            			oferta.setSeguimiento("");
				            		}else if (xpp.getName().equalsIgnoreCase("title")) {
				            			if (insideItem){
				            				// The title is split at fixed positions: 8 code
				            				// characters, one separator, then the title (10 and
				            				// one for the special feed). For example, "12345678
				            				// CAMARERO" gives code "12345678" and title
				            				// "CAMARERO". A title shorter than 9 characters makes
				            				// substring throw.
				            				String aux=xpp.nextText().toUpperCase();
				            				if (rss.equalsIgnoreCase("http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml")){
				            					oferta.setCodigo(aux.substring(0,10));
				            					oferta.setTitulo(aux.substring(11));
				            				}else{
				            					oferta.setCodigo(aux.substring(0,8));
				            					oferta.setTitulo(aux.substring(9));
				            				}
				            				
				            			}
				            		}else if (xpp.getName().equalsIgnoreCase("link")) {
				            			if (insideItem){
				            				oferta.setLink(xpp.nextText());
				            			}
				            		}else if (xpp.getName().equalsIgnoreCase("description")) {
				            			if (insideItem){
				            				String aux=xpp.nextText().toUpperCase();
				                			// The date is read from characters 22 to 31 of the
				                			// upper-cased description and is expected in
				                			// dd/MM/yyyy, the same form getFechaToday returns, so
				                			// the today filter can compare strings. The <BR/>
				                			// right after it is then removed from the stored text.
				                			String aux2=aux.substring(22,32);
				                			oferta.setFecha(aux2);
				                			if (oferta != null)
				                				aux =aux.replaceAll(oferta.fecha+"<BR/>", oferta.fecha);
				            				oferta.setDescripcion(aux);
				            			}
				            		}else if (xpp.getName().equalsIgnoreCase("category")) {
				            			if (insideItem){
				            	
				            				// Counting only inside items keeps the three
				            				// categories in order for each offer.
				            				entra++;
				            			
				            				if (entra==1){
				            					oferta.setOcupacion(xpp.nextText());
				            				}else if (entra==2){
				            					oferta.setPais(xpp.nextText());
				            				}else if (entra==3){
				            					oferta.setProvincia(xpp.nextText());
				            				}				            			
				            			}
				            		}
				            		
				            	} else if(eventType == XmlPullParser.END_TAG ){
				            		if (xpp.getName().equalsIgnoreCase("item")){
				            			
				            			// Records the date of the feed's first completed item,
				            			// keyed by the feed URL string.
				            			if (primeravez){
				            				ut.cambiarfechaSharedPreferences(rss, oferta.getFecha());
				            				primeravez=false;
				            			}

				            			
				            			// The keyword must appear in the offer's busqueda text; a
				            			// miss leaves the item out of the list entirely, not just
				            			// hidden.
				            			if (!pclave.equalsIgnoreCase(""))
				            				filtro = oferta.busqueda.indexOf(pclave) >= 0;
				            				
				            			
				            			if (filtro)
				            				ofertas.add(oferta);
				            			
					            		// Resetting here lets the next item's categories count
					            		// again from one.
					            		entra=0;
					            		insideItem = false;
				            		}
				            	}		            
				            	eventType = xpp.next(); //move to next element				            
				            }
				            mi.close();
		            	 }
		             }
		
		        }catch (MalformedURLException e) {
		            e.printStackTrace();
		            Log.e("url error", "Error: "+e.getMessage());
		        } catch (XmlPullParserException e) {
		            e.printStackTrace();
		            Log.e("XML error", "Error: "+e.getMessage());
		        } catch (IOException e) {
		        	e.printStackTrace();
		            Log.e("IO error", "Error: "+e.getMessage());
		        } finally {
		        	try {
		        		if (mi != null)
		        			mi.close();
		        	} catch (IOException e) {
		        	}
		        }
    		}
    		
    		return null;
    	}
    }
    
    /**
     * Combines four criteria with AND: follow-up state, text, today's date and liked. Each pass
     * builds a new adapter over either the full list or a fresh subset and sets it on the list
     * view.
     */
    private void filtrarofertas(String palabra, String estado, boolean fecha_hoy, boolean megustas) {
    	// Until onPostExecute builds the adapter, the list is still being filled off the UI thread.
    	if (adapter == null)
    		return;
    	String fecha_;
    	ofertas_filtro.clear();
    	
    	// The length test uses the field's text, not the palabra argument; both come from the same
    	// field in every caller.
    	int textlength = et.getText().length();
    	
        // With no criterion active the full list is shown directly, with no copying.
        if (textlength == 0 && estado.equalsIgnoreCase("") && fecha_hoy == false && megustas == false)
        {
		    adapter = new OfertaAdapter(ListaOfertasActivity.this, ofertas);
		    UpdateDisplayings(ofertas);
        }else{
        
	        for (int i = 0; i < ofertas.size(); i++)
	        {
	            Oferta oferta_sel = ofertas.get(i);
	            boolean cumpleestado=true;
	            boolean cumplepalabra=true;
	            boolean cumplefecha=true;
	            boolean cumplemegustas=true;
	   
	            // An empty estado lets every offer through; otherwise the offer's seguimiento must
	            // equal it, ignoring case.
	            if (!estado.equalsIgnoreCase(""))
	            	if (!oferta_sel.seguimiento.equalsIgnoreCase(estado))
	            		cumpleestado=false;
	            	
	            // A search longer than the offer's text cannot match, and an empty search matches
	            // every offer since indexOf("") is 0.
	            if (textlength > oferta_sel.busqueda.length()
	            		|| oferta_sel.busqueda.toUpperCase().indexOf(palabra.toUpperCase())==-1)
	            		cumplepalabra = false;
	            
	            // Today's date is compared as a dd/MM/yyyy string against the date cut from the
	            // feed description.
	            if (fecha_hoy){
	            	fecha_ = getFechaToday();
	            	if (!oferta_sel.fecha.equalsIgnoreCase(fecha_))
	            		cumplefecha = false;
	            }
	            
	            // Liked means the offer has a favourites row, shown by a positive database id.
	            if (megustas){
	            	if (oferta_sel.id <= 0)
	            		cumplemegustas = false;
	            }
	            
	            if (cumpleestado && cumplepalabra && cumplefecha && cumplemegustas)
	            	ofertas_filtro.add(oferta_sel);
	        }
	   
	        adapter = new OfertaAdapter(ListaOfertasActivity.this, ofertas_filtro);
	        
	        UpdateDisplayings(ofertas_filtro);
        }
        lv.setAdapter(adapter);
	}

    /**
     * The total comes from the adapter's count, while the today and likes counts come from the
     * list passed in. For example, three offers with one dated today and one stored gives "3
     * ofertas encontradas", "1 HOY" and "1 Me Gustas"; only exactly one offer uses the singular.
     */
    private void UpdateDisplayings(ArrayList<Oferta> filtro){
    	
    	textViewDisplaying = (TextView)findViewById(R.id.txtdisplaying);
    	Integer encontradas = adapter.getCount();
    	
    	if (encontradas.intValue()==1)
    		textViewDisplaying.setText(encontradas.toString() +" oferta encontrada");
    	else
    		textViewDisplaying.setText(encontradas.toString() +" ofertas encontradas");	    
    
    	int contahoy=0;
    	int contamegustas=0;
    	
    	for (int i = 0; i < filtro.size(); i++){
            Oferta oferta = filtro.get(i);

            String fecha_ahora =getFechaToday();
                
            if (oferta.fecha.equalsIgnoreCase(fecha_ahora)){
                contahoy++;
            }
            
            if (oferta.id > 0){
            	contamegustas++;
            }       
    	}
    	
    	bthoy.setText(contahoy +" HOY");
    	btmegustas.setText(contamegustas+" Me Gustas");
    }
    
    /**
     * Formats the current date as dd/MM/yyyy in the device's default time zone, the format every
     * fecha comparison in this class relies on.
     */
    protected String getFechaToday(){
    	String fecha_st="";
    	Calendar cal = new GregorianCalendar(); 
    	Date fecha = cal.getTime();
    	SimpleDateFormat fecha_format = new SimpleDateFormat("dd/MM/yyyy");
    	fecha_st= fecha_format.format(fecha);
    	return fecha_st;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Holds the very list it is given, so removals from ofertas show up in this adapter after
	 * notifyDataSetChanged.
	 */
	public class OfertaAdapter extends BaseAdapter {

		private static final String TAG = "OfertaAdapter";
		private ArrayList<Oferta> items;
		private LayoutInflater inflater = null;

		private Context context;

		public OfertaAdapter(Context c, ArrayList<Oferta> d) {
			Log.v(TAG, "Constructing OFertaAdapter");
			items = d;
			inflater = LayoutInflater.from(c);
			context= c;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView when given one, but looks up the favourite state and binds every
		 * field and listener again on each call. Outside favourites mode that means one database
		 * query per row shown.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.lista_item_ofertas, null);
			}
			

			final Oferta oferta= items.get(position);
			
			boolean existe=false;
			
			if (pantalla_fav ==true){
				existe=true;
			}else{
				mibd.open();
				existe = mibd.existeenfavoritos(oferta.codigo);
				mibd.close();
			}
			
			
			// A new holder is built on each bind instead of being kept in the view's tag, so all
			// findViewById lookups run every time.
			olyholder =new OfertalayoutHolder();
			olyholder.tvCodigo = (TextView) v.findViewById(R.id.CodOfer);
			olyholder.tvFecha = (TextView) v.findViewById(R.id.FechaOfer);
			olyholder.tvOferta = (TextView) v.findViewById(R.id.Oferta);
			olyholder.tvProv= (TextView) v.findViewById(R.id.PrvOfer);
			olyholder.tvDes= (TextView) v.findViewById(R.id.Descripcion);
			olyholder.btnfavoritos= (ToggleButton) v.findViewById(R.id.tgbtfavoritos);
			olyholder.btnverweb= (Button) v.findViewById(R.id.btverweb);
			olyholder.btncompartir= (Button) v.findViewById(R.id.btcompartir);
			olyholder.tvseguimiento = (TextView) v.findViewById(R.id.seguimiento);
			olyholder.tvfechasegui = (TextView) v.findViewById(R.id.seguimiento_fecha);
			olyholder.lyseguimiento= (LinearLayout) v.findViewById(R.id.lyseguimiento);
		
			
				
			if (olyholder.tvfechasegui != null)
				olyholder.tvfechasegui.setText(oferta.getFecha_cambio_segui());
			
			if (olyholder.tvseguimiento != null)
			{
				olyholder.tvseguimiento.setText(oferta.getSeguimiento());	
				
				// A positive segui_logo is a drawable resource id; setCompoundDrawables needs
				// explicit bounds, which are set to the image's own size.
				if (oferta.getSegui_logo()>0){
					Drawable img;
					img = getResources().getDrawable( oferta.getSegui_logo() );
					img.setBounds( 0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight() );
					    olyholder.tvseguimiento.setCompoundDrawables( img, null, null, null );
				}
				
				olyholder.tvseguimiento.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		
						// The dialog's labels map to states in the order S, I, E, D, A; only these
						// five positions change anything.
						final CharSequence[] items = {"No seguir","Inscrito" ,"En proceso", "Descartado","Aceptado" };

						AlertDialog.Builder builder = new AlertDialog.Builder(OfertaAdapter.this.context);
						builder.setTitle("Seleccione un estado");
						builder.setItems(items, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int item) {	
						    	
						    	boolean cambiar = true;
						    	String segui ="";
						    	switch(item){
						    	case 0:
						    		 segui= getResources().getString(R.string.opc_segui_s);
						    	break;
						    	case 1:
						    		 segui= getResources().getString(R.string.opc_segui_i);
						    	break;
						    	case 2:
						    		 segui= getResources().getString(R.string.opc_segui_e);
						    	break;
						    	case 3:
						    		 segui= getResources().getString(R.string.opc_segui_d);
						    	break;
						    	case 4:
						    		 segui= getResources().getString(R.string.opc_segui_a);
						    	break;
						    	default:
						    		cambiar = false;
						    	}
		
						    	// Only the follow-up state and its date change; the row is updated
						    	// by the offer's database id, with the other columns passed as
						    	// null.
						    	if (cambiar){
									Oferta ofertasel = (Oferta)OfertaAdapter.this.getItem(position);
		 
									ofertasel.setFecha_cambio_segui(getFechaToday());
									ofertasel.setSeguimiento(segui);
									mibd.open();
									mibd.actualizarFilaFavoritos(ofertasel.id,null,null,null,null,null,null,null,ofertasel.seguimiento,ofertasel.fecha_cambio_segui);
									mibd.close();
									adapter.notifyDataSetChanged();
						    	}
						    	
						    	   // The toast repeats the chosen label whether or not anything
						    	   // was stored.
						    	   Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
						    }
						});
						AlertDialog alert = builder.create();
						alert.show();	
						
					}
				});
			}
			
			// The follow-up block is shown only for offers that are favourites.
			if (olyholder.lyseguimiento != null)
				ocultarLayout(!existe, olyholder.lyseguimiento);
			

			if (olyholder.tvCodigo != null)
				olyholder.tvCodigo.setText(oferta.getCodigo());
			
			if (olyholder.tvFecha != null)
				olyholder.tvFecha.setText(oferta.getFecha());

			if (olyholder.tvOferta != null)
				olyholder.tvOferta.setText(oferta.getTitulo());

			if (olyholder.tvProv != null)
				olyholder.tvProv.setText("("+oferta.getProvincia()+")");
			
			if (olyholder.tvDes != null)
				olyholder.tvDes.setText(oferta.getDescripcion());
			
			olyholder.btnfavoritos.setChecked(existe);
			
			if(existe)
				olyholder.btnfavoritos.setTextColor(getResources().getColor(R.color.texto_rojo));
			else
				olyholder.btnfavoritos.setTextColor(getResources().getColor(R.color.gray));
			
			
			// The listeners below use this row's own holder.
			final OfertalayoutHolder ofly = olyholder;
			if (olyholder.btnfavoritos != null){
				olyholder.btnfavoritos.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						
						// position is captured per bind, and getItem reads the adapter's current
						// list when the click happens.
						Oferta ofertaSel=(Oferta)OfertaAdapter.this.getItem(position);
						ToggleButton tbaux = (ToggleButton) v;
						
						// Marking inserts a database row with the first state, opc_segui_s, and
						// today's date. The in-memory offer is updated only when the insert
						// returns a positive id.
						if(tbaux.isChecked()){
							
							tbaux.setTextColor(getResources().getColor(R.color.texto_rojo));
							String fecha_st = getFechaToday();				
							mibd.open();
			        		long idinsert=mibd.insertarFilaFavorito(ofertaSel.codigo, ofertaSel.descripcion, ofertaSel.fecha, ofertaSel.link, ofertaSel.ocupacion, ofertaSel.pais, ofertaSel.provincia, ofertaSel.titulo, getResources().getString(R.string.opc_segui_s), fecha_st);		
			        		if (idinsert >0){
			        			ofertaSel.setId(idinsert);
			        			ofertaSel.setFecha_cambio_segui(getFechaToday());
			        			ofertaSel.setSeguimiento(getResources().getString(R.string.opc_segui_s));
			        			adapter.notifyDataSetChanged();
					            Toast.makeText(OfertaAdapter.this.context,"("+ofertaSel.codigo+") Añadida a favoritos.", Toast.LENGTH_SHORT).show();
			        		}
			        		mibd.close();                                      
						}else{	
			        		tbaux.setTextColor(getResources().getColor(R.color.gray));
			       	    	mibd.open();   
							String codigo=ofertaSel.codigo; 
							// Unmarking deletes by code. In favourites mode the offer also leaves
							// the master list; otherwise it keeps its place with its id and state
							// cleared.
							if(mibd.eliminarFilaFavoritosPorCodigo(codigo)){
				        		Toast.makeText(OfertaAdapter.this.context,"("+codigo+")Eliminada de favoritos.", Toast.LENGTH_SHORT).show();
					            if (pantalla_fav)
					            	ofertas.remove(ofertaSel);
					            else
					            {
					            	ofertaSel.setId(0);
					            	ofertaSel.setSeguimiento("");
									ocultarLayout(true, ofly.lyseguimiento);
					            }
								adapter.notifyDataSetChanged();
							}
							mibd.close();
					        
						}
						// Recounts the today and likes counters after any toggle, whether or not
						// the database call succeeded.
						UpdateDisplayings(items);
					}
					});
		
				olyholder.btncompartir.setOnClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v) {
					 Oferta ofertaSel=(Oferta)OfertaAdapter.this.getItem(position);
						Social.share(OfertaAdapter.this.context, "Oferta Servef: " +ofertaSel.getTitulo(), "Link: "+ ofertaSel.getLink());
					}
				});
				
				if (olyholder.btnverweb != null){
					olyholder.btnverweb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Oferta oferta=(Oferta)OfertaAdapter.this.getItem(position);
							
							// Every tenth position after the first, such as 10 or 20, asks the
							// detail screen to show an ad; position 0 and the others send no
							// "anuncio" extra at all.
							Intent i = new Intent("com.galrotec.gva.WebViewActivity");
							i.putExtra("oferta_codigo", oferta.codigo);
							i.putExtra("oferta_link", oferta.link);
							i.putExtra("oferta_titulo", oferta.titulo);
							i.putExtra("oferta_descripcion", oferta.descripcion);
							i.putExtra("oferta_fecha", oferta.fecha);
							i.putExtra("oferta_ocupacion", oferta.ocupacion);
							i.putExtra("oferta_pais", oferta.pais);
							i.putExtra("oferta_provincia", oferta.provincia);
							i.putExtra("oferta_id", oferta.id);
							i.putExtra("oferta_seguimiento", oferta.seguimiento);
							i.putExtra("oferta_segui_logo", oferta.segui_logo);
							i.putExtra("oferta_fecha_segui", oferta.fecha_cambio_segui);
							
							if ((position % 10 ==0) && position !=0)
								i.putExtra("anuncio", true);
								
							startActivity(i);
							// Stored so that onResume, which runs when the user comes back, can
							// reload this offer from the database.
							oferta_return_activity=oferta;	
						}
					});
				}	
		    }
			
			// The holder is kept even though the listeners already hold their own reference to it.
			olyholders.add(olyholder);
			return v;
		}
	}
	
	 /**
	  * Groups the views of one list row so they are found once per bind and can be reached from
	  * that row's listeners.
	  */
	 class OfertalayoutHolder{
		   TextView tvCodigo;
		   TextView tvFecha;
		   TextView tvOferta;
		   TextView tvProv;
		   TextView tvDes;
		   ToggleButton btnfavoritos;
		   Button btnverweb;
		   Button btncompartir;
		   TextView tvseguimiento;
		   TextView tvfechasegui;
		   LinearLayout lyseguimiento;
	}
}
