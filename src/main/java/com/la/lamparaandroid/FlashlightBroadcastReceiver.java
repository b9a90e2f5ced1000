package com.la.lamparaandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.widget.RemoteViews;

/**
 * Receptor para actualizar estado por eventos provocado por un widget.
 * 
 */
public class FlashlightBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so the state outlives each receiver instance and also drives the icon chosen in
	 * crearWidget.
	 */
	private static boolean encendida = false;
	// Mientras esta abierta, la camara queda bloqueada para otras apps.
	private static Camera camera = null;
	Camera.Parameters params;

	/**
	 * La interfaz del widget.
	 * 
	 * @param context
	 *            Contexto en el que generara el widget.
	 * @return Interfaz con el estado indicado.
	 */
	public static RemoteViews crearWidget(Context context) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.flashlight_layout);

		// Actualizamos interfaz de Widget.
		int iconoId = encendida ? R.drawable.bombilla_on
				: R.drawable.bombilla_off;
		updateViews.setImageViewResource(R.id.ibFlashlight, iconoId);

		// Para click en el widget.
		updateViews.setOnClickPendingIntent(R.id.ibFlashlight,
				FlashlightWidgetProvider.generarIntentBroadcast(context));
		return updateViews;
	}

	/**
	 * Flips the flag first, then opens or releases the camera. The widget is redrawn only when no
	 * exception was thrown. Devices without a flash change nothing.
	 */
	private void cambiarEstadoLinterna(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		// Si el telefono tiene linterna continuamos.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			// Cambiamos el estado antes de intentar encender o apagar.
			encendida = !encendida;
			try {
				if (encendida) {
					// Encender linterna.
					camera = Camera.open();
					Parameters p = camera.getParameters();
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					camera.startPreview();
				} else {
					// Apagar linterna.
					if (camera == null) {
						// No camera is held from an earlier turn-on, so there is nothing to switch
						// off and the widget is not redrawn.
						return;
					}
					Parameters p = camera.getParameters();
					p.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					camera.stopPreview();
					// IMPORTANT to release the camera so that the other apps do not
					// break.
					camera.release();
					camera = null;
				}
			} catch (Exception e) {
				// On any failure the camera is released, the torch counts as off and the method returns
				// before the widget update.
				if (camera != null) {
					camera.release();
				}
				camera = null;
				encendida = false;
				return;
			}

			// Modificamos interfaz de Widget.
			RemoteViews updateViews = crearWidget(context);

			// Llegamos aqui por un click en el widget, solicitamos actualizar
			// widget.
			FlashlightWidgetProvider.solicitarUpdate(context, updateViews);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// equals is called on the constant, so a null action simply fails the test.
		final String action = intent.getAction();
		// Solo atendemos la accion del click en el widget.
		if (FlashlightWidgetProvider.PUSH_ACTION.equals(action)) {
			cambiarEstadoLinterna(context);
		}
	}

}
