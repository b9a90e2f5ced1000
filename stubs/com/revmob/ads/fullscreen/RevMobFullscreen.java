// Sustituto del anuncio a pantalla completa de RevMob: show() no muestra nada.
package com.revmob.ads.fullscreen;

public class RevMobFullscreen {

	public void show() {
	}
}
