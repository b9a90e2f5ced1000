package com.la.lamparaandroid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Agregara iconos al widget y su click para encender o apagar linterna.
 * 
 */
public class FlashlightWidgetProvider extends AppWidgetProvider {

	/**
	 * The receiver reacts only to broadcasts carrying exactly this action string.
	 */
	public static final String PUSH_ACTION = "com.la.lamparaandroid.FlashlightWidgetProvider.PUSH_ACTION";

	/**
	 * Generar intent para widget.
	 * 
	 * @param context
	 *            Contexto del widget.
	 * @return Intent pendiente que envia la accion de click.
	 */
	public static PendingIntent generarIntentBroadcast(Context context) {
		// Generar intent para broadcast.
		Intent intent = new Intent();
		intent.setAction(FlashlightWidgetProvider.PUSH_ACTION);
		// With request code 0 and FLAG_UPDATE_CURRENT, every call reuses the same PendingIntent
		// instead of creating new ones on each redraw.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Actualiza el widget.
	 * 
	 * @param context
	 *            Contexto del widget.
	 * @param updateViews
	 *            Interfaz a mostrar.
	 */
	public static void solicitarUpdate(Context context, RemoteViews updateViews) {
		// Obtener todos los widgets.
		ComponentName myWidget = new ComponentName(context,
				FlashlightWidgetProvider.class);
		// Updating by ComponentName replaces the views of every placed instance of this widget, so
		// all of them show the same state.
		AppWidgetManager awManager = AppWidgetManager.getInstance(context);
		awManager.updateAppWidget(myWidget, updateViews);
	}

	/**
	 * Sets only the click handler, not the icon, so the layout's default image shows until the
	 * next click. appWidgetIds is not needed because every instance is updated.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Actualizado desde sistema.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.flashlight_layout);

		// Para click en el widget.
		updateViews.setOnClickPendingIntent(R.id.ibFlashlight,
				FlashlightWidgetProvider.generarIntentBroadcast(context));

		// Indicar que actualizar.
		FlashlightWidgetProvider.solicitarUpdate(context, updateViews);
	}

}
