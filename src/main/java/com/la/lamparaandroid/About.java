package com.la.lamparaandroid;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialogo "acerca de" que abre el menu de MainActivity.
 * 
 */
public class About {

	// Muestra el nombre de la app y lo que hace.
	public void showAbout(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(R.string.acerca)
				.setPositiveButton(R.string.acep, null).show();
	}
}
