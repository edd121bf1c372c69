/*
 * Settings screen for feed notifications. onCreate reads each stored flag through the static
 * Utils.estadopreferencesbooleanas and ticks the matching checkbox. cambiarestadopreferences
 * receives the clicked checkbox and writes its new state back as "T" or "F" through a Utils
 * instance. Each region box stores under notify_ plus its feed URL. The all box first pushes its
 * state to the four region boxes and then stores under notify_todas.
 */
package com.galrotec.gva;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.telmetia.utiles.Utils;

public class MiSharedPreferences extends Activity{
	
	Utils ut;
	
	CheckBox ch0,ch1,ch2,ch3,ch4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misharedpreferences);
		
		ut = new Utils(this);
		
		boolean aux;
		
		ch0=(CheckBox)findViewById(R.id.checknotifytodos);
		// The keys read here must match, character for character, the ones written in
		// cambiarestadopreferences, or a box will show a state that is never saved.
		aux = Utils.estadopreferencesbooleanas("notify_todas");
		ch0.setChecked(aux);
		
		ch1=(CheckBox)findViewById(R.id.checknotifyAlicante);
		aux = Utils.estadopreferencesbooleanas("notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_alicante.xml");
		ch1.setChecked(aux);
		
		ch2=(CheckBox)findViewById(R.id.checknotifyValencia);
		aux = Utils.estadopreferencesbooleanas("notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_valencia.xml");
		ch2.setChecked(aux);
		
		ch3=(CheckBox)findViewById(R.id.checknotifyCastellon);
		aux = Utils.estadopreferencesbooleanas("notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_castellon.xml");
		ch3.setChecked(aux);
		
		ch4=(CheckBox)findViewById(R.id.checknotifyEuropa);
		aux = Utils.estadopreferencesbooleanas("notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml");
		ch4.setChecked(aux);
		
		
	}
	
	/**
	 * Region cases only pick the checkbox and its key and leave the write to the shared tail;
	 * sound and vibration go straight to Utils and leave micheck null.
	 */
	public void cambiarestadopreferences(View v){
		
		Utils ut = new Utils(this);
		
		CheckBox micheck=null;
		CheckBox micheckaux;
		String shared ="";
		
		switch(v.getId()){
		case R.id.checknotifySonido:
			micheckaux = (CheckBox)v;
			ut.activasonido(micheckaux.isChecked());
			break;
		case R.id.checknotifyVibrar:
			micheckaux = (CheckBox)v;
			ut.activavibracion(micheckaux.isChecked());
			break;
		case R.id.checknotifytodos:
			micheck =(CheckBox)v;
			
			boolean marcar = micheck.isChecked();
			shared="notify_todas";
			// Each region box is set and then passed back into this method, whose region case
			// stores its key. So checking all with every region off stores T four times, then T
			// under notify_todas in the tail below; the nested calls never recurse further because
			// their ids are region ids.
			ch1.setChecked(marcar);
			cambiarestadopreferences(ch1);
			ch2.setChecked(marcar);
			cambiarestadopreferences(ch2);
			ch3.setChecked(marcar);
			cambiarestadopreferences(ch3);
			ch4.setChecked(marcar);
			cambiarestadopreferences(ch4);			

			break;
		case R.id.checknotifyAlicante:
			micheck =(CheckBox)v;
			shared="notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_alicante.xml";
			break;
		case R.id.checknotifyValencia:
			micheck =(CheckBox)v;
			shared="notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_valencia.xml";
			break;
		case R.id.checknotifyCastellon:
			micheck =(CheckBox)v;
			shared="notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_castellon.xml";
			break;
			
		case R.id.checknotifyEuropa:
			micheck =(CheckBox)v;
			shared="notify_http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml";
			break;

		}

		// Null for sound, vibration or any unmatched id, so nothing more is stored.
		if(micheck!=null){
			if(micheck.isChecked()){
				ut.cambiarestadopreferences(shared,"T");
			}
			else{
				ut.cambiarestadopreferences(shared,"F");
			}
		}
		

		
	}

}
