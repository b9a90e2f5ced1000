// Sustituto del SDK de anuncios RevMob: no es el SDK real, no se conecta a nada y no muestra anuncios.
// Solo tiene los miembros que llama MainActivity.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

public class RevMob {

	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	// Banner vacio que MainActivity agrega a R.id.banner.
	public RevMobBanner createBanner(Activity activity) {
		return new RevMobBanner(activity);
	}

	// El segundo parametro es el oyente del anuncio; MainActivity pasa null.
	public RevMobFullscreen createFullscreen(Activity activity, Object oyente) {
		return new RevMobFullscreen();
	}
}
