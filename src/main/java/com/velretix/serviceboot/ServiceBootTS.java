/*
 * Polls four job-offer RSS feeds every four hours from a started Android service, and posts one
 * inbox-style notification for each feed that has offers newer than the date stored for it.
 * onCreate starts a Timer whose task walks the feed URLs in a fixed order. For each feed whose
 * notify preference is on, feedsnuevos downloads and parses the XML into Oferta objects, applying
 * an optional stored keyword, until it meets an item that fails the date check. A non-empty result
 * goes to lanzarNotificacion, which builds the tap intent and the notification through
 * getInboxStyle, and the run then stores the new date for that feed. The fields oferta,
 * fechamovil, fecha_ult_act and primeravez carry parse state between these methods on the timer
 * thread, and onDestroy cancels the timer and starts the service again.
 */
package com.velretix.serviceboot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.telmetia.utiles.Utils;
import com.galrotec.gva.ListaOfertasActivity;
import com.galrotec.gva.Oferta;
import com.galrotec.gva.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceBootTS extends Service {

    /**
     * Android creates services through a public no-argument constructor, so this must stay public
     * and take no parameters.
     */
    public ServiceBootTS() {
    }

    private Context ctx;
    /**
     * Offer being filled while the parser is inside an item; the title, link, description and
     * category branches all write into the same object.
     */
    private Oferta oferta;
    private Utils ut;

    /**
     * Created with the instance, so a service started again from onDestroy gets a new Timer rather
     * than the cancelled one.
     */
    private Timer timer = new Timer();
    /**
     * 14400000 ms is 4 hours (14400000 / 3600000), the period between polling runs.
     */
    private static final long UPDATE_INTERVAL = 14400000L;
    /**
     * True until the first item that passes the date check in the current feed; feedsnuevos resets
     * it to true for each feed.
     */
    private boolean primeravez = true;
    /**
     * Date of the first item that passed the date check, written by feedsnuevos and read by the
     * timer task to save it as the feed's new date.
     */
    private String fecha_ult_act = null;
    /**
     * Stored date for the feed being parsed; it stays null until the first feed with its
     * preference enabled is fetched.
     */
    private String fechamovil;

    @Override
    public IBinder onBind  (Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        ut = new Utils(ctx);

        Log.i("SERVICEBOOTTS", "ServicioTS creado");

        // Called once per instance, so each created service schedules exactly one repeating task.
        pollForUpdates();
    }

    // ---------------------------------------------
    //  buscar las actualizaciones del RSS
    // ---------------------------------------------
    private void pollForUpdates() {

        Log.i("SERVICEBOOTIV", "pollforupdates");

        // The task runs on the Timer's own background thread, which is why feedsnuevos can do
        // blocking network reads here; the zero delay makes the first poll happen at once.
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {

                // On the first run this prints null; later it prints the stored date of the last
                // feed parsed.
                Log.i("SERVICEBOOTIV", "FECHA DEL MOVIL " + fechamovil);
                String mirss[]= {"","","",""};
                //Rellenar los 4 campos de mirss con las url
                mirss[0] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_alicante.xml";
                mirss[1] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_castellon.xml";
                mirss[2] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_valencia.xml";
                mirss[3] = "http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml";
                //número del rss: 1 Alicante, 2 Castellón, 3 Valencia, 4 Europa
                int miconta=1;

                // The order of the array matters: miconta is 1 for the first URL up to 4 for the
                // last, and lanzarNotificacion uses that number for the intent extra, icon, label
                // and notification id.
                for (String rss : mirss) {
                    //Leemos las preferencias para el rss y verificamos si está activa la opción
                    //de recibir notificaciones en este rss
                    boolean estadopref = Utils.estadopreferencesbooleanas("notify_" + rss);

                    if (estadopref) {
                        //Obtener el rss, buscar clave(que correspondería al buscador)
                        ArrayList<Oferta> ofertas = feedsnuevos(rss);
                        //Si hay ofertas nuevas lanzar en una sola notificación la/s nueva/s oferta/s
                        if (ofertas.size() > 0) {
                            // An empty keyword is passed, so the activity receives an empty "pc"
                            // extra.
                            lanzarNotificacion(miconta, ofertas, rss, "");
                            // fecha_ult_act was set in this same feedsnuevos call, because an
                            // offer can only be added after passing the date check. If every newer
                            // offer is removed by the keyword filter, the list is empty and the
                            // stored date does not move.
                            ut.cambiarfechaSharedPreferences(rss,fecha_ult_act);
                            Log.i("SERVICIOtrabajoservef", "hay feeds nuevos");
                        } else {
                            Log.i("SERVICIOtrabajoservef", "NO hay feeds nuevos");
                        }

                    }
                    miconta++;
                } //fin de for
            }
        }, 0, UPDATE_INTERVAL);

    }


    // -----------------------------------------------------
    //buscar datos en el RSS
    //devuelve un ArrayList con todas las ofertas nuevas
    protected ArrayList<Oferta> feedsnuevos(String mirss) {
        // Cleared only when the date check fails, so the loop stops without calling xpp.next()
        // again.
        boolean next=true;
        ArrayList<Oferta> listaofertas = new ArrayList<Oferta>();

        // With no connection nothing is fetched and an empty list is returned, so no notification
        // is sent and no date is saved.
        if(!Utils.verificaConexion(ctx)){
            Log.i("SERVICEBOOTts", "NO HAY CONEXIÓN A INTERNET");
        }else {

            //Primero leer sharedPreferences.Para el rss correspondiente se recoge la fecha
            //ultima actualización por el usuario. esa será la fecha con la que hay que comparar

             fechamovil = ut.leerfechaSharedPreferences(mirss);
             // Reset for each feed, so fecha_ult_act takes the first passing item of this feed,
             // not one from an earlier feed.
             primeravez = true;
            InputStream mi = null;

            try {
                URL url = new URL(mirss);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                mi = getInputStream(url);
                // An unreachable feed is an IO error, so the timer goes on with the next feed.
                if (mi == null) throw new IOException("Sin respuesta de " + mirss);

                // The stream is decoded as ISO-8859-1 whatever encoding the XML declares.
                xpp.setInput(mi, "ISO-8859-1");
                boolean insideItem = false;
                int eventType = xpp.getEventType();
                int entra = 0;
                // Starts as true, so with no keyword every item that passes the date check is
                // kept; with a keyword it is worked out again at each item end.
                Boolean filtro = true;

                // obtenemos la palabra clave y la ponemos en mayúsculas
                String pclave = cogerpalabraclavesharedpreference(mirss + "_pclave");

                // A missing or empty keyword turns the filter off; otherwise it is upper-cased to
                // match the upper-cased title and description.
                if (pclave == null) pclave = "";
                else pclave = pclave.toUpperCase();

                //read xml data
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {

                        // Each item start replaces the shared oferta, so an item's fields must all
                        // be read before the next item begins.
                        if (xpp.getName().equalsIgnoreCase("item")) {
                            insideItem = true;
                            oferta = new Oferta();
                            oferta.setSeguimiento("");
                        } else if (xpp.getName().equalsIgnoreCase("title")) {
                            // Title, link, description and category tags outside an item, such as
                            // the channel's own title, are skipped.
                            if (insideItem) {
                                String aux = xpp.nextText().toUpperCase();
                                // The feed with this URL uses a 10-character code. For example, a
                                // title of "0123456789 X" gives code "0123456789" and title "X",
                                // and the separator at index 10 is dropped.
                                if (mirss.equalsIgnoreCase("http://www.ocupacio.gva.es:7017/internet_comuns/intermed/jclient/rss/rss/ofemp_europa.xml")) {
                                    if (aux.length() < 11) {
                                        // A title too short to split aborts the whole feed. The
                                        // exception is caught below, and offers already added are
                                        // still returned.
                                        throw new XmlPullParserException("Título de oferta no válido", xpp, null);
                                    }
                                    oferta.setCodigo(aux.substring(0, 10));
                                    oferta.setTitulo(aux.substring(11));
                                } else {
                                    if (aux.length() < 9) {
                                        throw new XmlPullParserException("Título de oferta no válido", xpp, null);
                                    }
                                    // Other feeds use an 8-character code. For example, "12345678
                                    // COCINERO" gives code "12345678" and title "COCINERO".
                                    oferta.setCodigo(aux.substring(0, 8));
                                    oferta.setTitulo(aux.substring(9));
                                }
                            }
                        } else if (xpp.getName().equalsIgnoreCase("link")) {
                            if (insideItem) {
                                oferta.setLink(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("description")) {
                            if (insideItem) {
                                String aux2 = xpp.nextText().toUpperCase();
                                String aux = aux2;
                                if (aux.length() < 32) {
                                    throw new XmlPullParserException("Descripción de oferta no válida", xpp, null);
                                }
                                // Takes the 10 characters at indexes 22 to 31 of the upper-cased
                                // description as the offer date, which is why at least 32
                                // characters are required.
                                oferta.setFecha(aux.substring(22, 32));
                                if (oferta != null) {
                                    // Removes the upper-cased "<BR/>" right after the date so the
                                    // date runs straight into the rest of the text.
                                    aux = aux2.replace(oferta.getFecha() + "<BR/>", oferta.getFecha());
                                }
                                oferta.setDescripcion(aux);
                            }
                        } else if (xpp.getName().equalsIgnoreCase("category")) {
                            if (insideItem) {
                                // Only the first three category tags of an item are stored, in the
                                // order occupation, country, province; any others are ignored. The
                                // counter is reset at the end of the item.
                                entra = entra + 1;
                                if (entra == 1) {
                                    oferta.setOcupacion(xpp.nextText()); // ocupación
                                } else if (entra == 2) {
                                    oferta.setPais(xpp.nextText()); // país
                                } else if (entra == 3) {
                                    oferta.setProvincia(xpp.nextText()); // provincia
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                        if (!pclave.equalsIgnoreCase("")) {
                            // Case-sensitive substring test of the upper-cased keyword against the
                            // offer's busqueda field.
                            filtro = oferta.busqueda.indexOf(pclave) >= 0;
                        }
                        //saber si la oferta es más reciente que la fecha del movil
                        if (ut.funfechamayor(oferta.getFecha(),fechamovil)) {
                            //hay al menos una oferta nueva.se guarda la fecha
                            if (primeravez) {fecha_ult_act = oferta.getFecha();
                                primeravez = false;
                            }
                            //se añade en la lista la oferta a notificar
                            if (filtro) {  //si coinciden la palabra clave introducida y la de la oferta--> filtro
                                //la oferta se guarda si aparece la palabra clave
                                listaofertas.add(oferta);
                                Log.e("SERVICIOBOOTS", "lanzando notificación");
                            }
                        }
                        else {//movil mas antiguo--> para el bucle
                            // The first item that fails the date check ends the whole feed, so
                            // later items are never read even if they would pass. Setting next to
                            // false keeps xpp.next() from overwriting this END_DOCUMENT value.
                            eventType = XmlPullParser.END_DOCUMENT;
                            next = false;}
                        entra = 0;
                        insideItem = false;
                    }
                    if (next)   eventType = xpp.next();   //To get the next event type.
                } // while

                    } catch (MalformedURLException e) {     e.printStackTrace();
                Log.e("url error", "Error: " + e.getMessage());
            } catch (XmlPullParserException e) {     e.printStackTrace();
                Log.e("XML error", "Error: " + e.getMessage());
            } catch (IOException e) {              e.printStackTrace();
                Log.e("IO error", "Error: " + e.getMessage());
            } finally {
                try {
                    // The stream is closed whether parsing ends normally, stops early or fails,
                    // and an error while closing is ignored.
                    if (mi != null) mi.close();
                } catch (IOException e) {
                }
            }
        }
        // Offers collected before any exception are still returned, so a feed that fails partway
        // can still trigger a notification.
        return listaofertas;
    }

    private String cogerpalabraclavesharedpreference(String string) {
        // The default of "" means an absent key reads as "no keyword".
        return ctx.getSharedPreferences("com.galrotec.gva", Context.MODE_PRIVATE).getString(string, "");
    }


    public InputStream getInputStream(URL url) {
        InputStream inputStream = null;
        try {
            // Any IOException while opening or connecting is logged and turned into a null return,
            // which feedsnuevos rethrows as an IOException.
            inputStream = url.openConnection().getInputStream();
        } catch (IOException e) {
            Log.e("inputStream", "Error:" + e.getMessage());
        }
        return (inputStream);
    }

    // --------------------------------------------------------------------
    //Lanza la notificación
    // --------------------------------------------------------------------
    protected void lanzarNotificacion(int number, ArrayList<Oferta> lista, String rss, String pclave) {
        Intent notIntent;
        PendingIntent contIntent;
        Integer largeicon;
        String provincia = "";

        notIntent = new Intent(ctx, ListaOfertasActivity.class);
        //agrego atributo Extra al intent notIntent
        notIntent.putExtra("pc", pclave);
        // The activity receives the feed URL in exactly one of rss0 to rss3, chosen by number, and
        // the other three are empty. A number outside 1 to 4 sets none of them.
        notIntent.putExtra("anuncio", true);

        switch (number) {
            case 1:
                notIntent.putExtra("rss0", rss);                                                    //---RSS0
                notIntent.putExtra("rss1", "");                                                    //---RSS1
                notIntent.putExtra("rss2", "");                                                    //---RSS2
                notIntent.putExtra("rss3", "");                                                    //---RSS3
                break;
            case 2:
                notIntent.putExtra("rss0", "");                                                    //---RSS0
                notIntent.putExtra("rss1", rss);                                                    //---RSS1
                notIntent.putExtra("rss2", "");                                                    //---RSS2
                notIntent.putExtra("rss3", "");                                                    //---RSS3
                break;
            case 3:
                notIntent.putExtra("rss0", "");                                                    //---RSS0
                notIntent.putExtra("rss1", "");                                                    //---RSS1
                notIntent.putExtra("rss2", rss);                                                    //---RSS2
                notIntent.putExtra("rss3", "");                                                    //---RSS3
                break;
            case 4:
                notIntent.putExtra("rss0", "");                                                    //---RSS0
                notIntent.putExtra("rss1", "");                                                    //---RSS1
                notIntent.putExtra("rss2", "");                                                    //---RSS2
                notIntent.putExtra("rss3", rss);                                                    //---RSS3
                break;
        }

        //agrego atributo Extra al intent fav
        notIntent.putExtra("fav", "no");
        // Using number as the request code gives each feed its own PendingIntent. With flags 0, a
        // matching PendingIntent that already exists is reused as it is, so sharing one code would
        // send a tap to the wrong feed.
        contIntent = PendingIntent.getActivity(ctx, number, notIntent, 0);

        if (number == 1) {
            largeicon = R.drawable.boton_alicante_off;
            provincia = "Alicante";
        } else if (number == 2) {
            largeicon = R.drawable.boton_castellon_off;
            provincia = "Castellón";
        } else if (number == 3) {
            largeicon = R.drawable.boton_valencia_off;
            provincia = "Valencia";
        } else {
            // Any number other than 1, 2 or 3, not only 4, gets the Europa icon and label.
            largeicon = R.drawable.boton_europa_off;
            provincia = "Europa";
        }


        Notification.Builder mBuilder = new Notification.Builder(ctx);
        Notification minotif = getInboxStyle(mBuilder, largeicon, lista, contIntent, provincia);

        // Get an instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager.
        mNotificationManager.notify(number, minotif);
    } // lanzarNotificacion

    // -------------------------------------------------------
    // Cambia el estilo de las notificaciones.
    // -------------------------------------------------------
    private Notification getInboxStyle(Notification.Builder builder, int largeicon,
                                       ArrayList<Oferta> lista, PendingIntent notint, String provincia) {
        // Default notification sound URI, used only if the sound preference below is on.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // ponemos el recurso drawable largeicon como icono. Puede ser del correspondiente Boton
        Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), largeicon);

        // Auto-cancel removes the notification when it is tapped. The lights flash red, 3000 ms on
        // and 3000 ms off.
        builder.setContentTitle("Nuevas Ofertas")
                .setContentText(provincia)
                .setContentInfo("Trabajo Valenciano")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(icon)
                .setLights(Color.RED, 3000, 3000)
                .setAutoCancel(true)
                .setContentIntent(notint);

        if (Utils.estadopreferencesbooleanas("notifity_vibration")) {
            // Vibration pattern: wait 100 ms, vibrate 200 ms, pause 100 ms, vibrate 500 ms.
            builder.setVibrate(new long[]{100, 200, 100, 500});
        }
        if (Utils.estadopreferencesbooleanas("notifity_sonido")) {
            builder.setSound(alarmSound);
        }


        Notification.InboxStyle n = new Notification.InboxStyle(builder)
                .setBigContentTitle("Nuevas ofertas (" + provincia + ")")
                .setSummaryText("Ver más");

        // Adds one expanded-view line per offer, showing only its occupation, in the order the
        // offers were parsed.
        for (Oferta oferta : lista) {
            n.addLine(oferta.getOcupacion());
        }

        return n.build();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the repeating task; without it the old timer thread would keep polling
        // next to the new instance's timer.
        if (timer != null) {timer.cancel();}

        Log.i("SERVICEBOOT", "SERVICEBOOTts destruido");

        //restart the service
        Intent serviceIntent = new Intent(ctx, ServiceBootTS.class);
        // Starting itself again from onDestroy creates a fresh instance, whose onCreate schedules
        // polling once more.
        startService(serviceIntent);
    }

}
