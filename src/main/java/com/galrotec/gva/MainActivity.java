/*
 * Launch step: building the adapter and opening and closing it once installs the asset database if
 * it is absent. The home screen then starts, and this activity finishes itself.
 */
package com.galrotec.gva;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
	AdaptadorBD mibd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mibd = new AdaptadorBD(this);
        mibd.open();
        mibd.close();
     	Intent i = new Intent("com.galrotec.gva.HomeActivity");
     	startActivity(i);
     	finish();
    }
}
