/*
 * Wraps an AdMob AdView banner. A constructor creates the view with a unit id and size and adds it
 * to a LinearLayout. cargar then builds and sends the ad request, and Pause, Resume and Destroy
 * pass the host's lifecycle calls on to the view.
 */
package com.garvalin.admob;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdmob {

    /**
     * Aliases of the SDK sizes, so callers can pick one without importing AdSize.
     */
    public static final AdSize BANNER = AdSize.BANNER;
    public static final AdSize SMART_BANNER = AdSize.SMART_BANNER;
    public static final AdSize FULL_BANNER = AdSize.FULL_BANNER;
    public static final AdSize LARGE_BANNER = AdSize.LARGE_BANNER;
    public static final AdSize LEADERBOARD = AdSize.LEADERBOARD;
    public static final AdSize MEDIUM_RECTANGLE = AdSize.MEDIUM_RECTANGLE;
    public static final AdSize WIDE_SKYSCRAPER = AdSize.WIDE_SKYSCRAPER;

    /**
     * si esta en true el anuncio se pide con el emulador como dispositivo de prueba
     */
    public boolean emulacion = false;
    /**
     * Keeps the last request built by cargar; it stays null until cargar runs.
     */
    AdRequest adRequest = null;
    private AdView adView;

    public BannerAdmob(Context ctx, String unitId, AdSize adsize, View parent, int layoutPos) {

        adView = new AdView(ctx);
        adView.setAdUnitId(unitId);
        adView.setAdSize(adsize);

        // The id must point to a LinearLayout inside parent, or the cast fails.
        LinearLayout layout = (LinearLayout) parent.findViewById(layoutPos);
        layout.addView(adView);

    }

    public BannerAdmob(Context ctx, String unitId, AdSize adsize,
                       LinearLayout ly) {

        adView = new AdView(ctx);
        adView.setAdUnitId(unitId);
        adView.setAdSize(adsize);

        ly.addView(adView);

    }

    public void cargar(boolean anyadir_inmobi, boolean anyadir_mm) {

        AdRequest.Builder requestbuilder = new AdRequest.Builder();

        // The flag is read only here, so it must be set before cargar to have any effect.
        if (this.emulacion)
            requestbuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        adRequest = requestbuilder.build();

        adView.loadAd(adRequest);

    }

    public void Pause() {
        adView.pause();
    }

    public void Resume() {
        adView.resume();
    }

    public void Destroy() {
        adView.destroy();
    }
}
