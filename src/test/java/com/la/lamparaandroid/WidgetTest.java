/*
 * Exercises the home-screen widget and FlashlightBroadcastReceiver through clicks and broadcasts.
 * ShadowWidgets is registered for the whole class so that provider updates reach created widgets.
 * ShadowCamaraFallida applies only to the test that names it. preparar resets the receiver's
 * static state before each test, and each test idles the main looper so that sent broadcasts are
 * delivered before the assertions run.
 */
package com.la.lamparaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgets.class)
public class WidgetTest {

	// Robolectric descarta updateAppWidget(ComponentName, ...): aqui se aplica a cada widget creado.
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName proveedor, RemoteViews vistas) {
			// Expands the provider-wide update into an update of every widget id created for that
			// provider.
			updateAppWidget(getAppWidgetIds(proveedor), vistas);
		}
	}

	// Camara que se abre pero no arranca la vista previa.
	@Implements(Camera.class)
	public static class ShadowCamaraFallida extends ShadowCamera {
		/**
		 * Static so the test can reach the shadow of the camera the receiver opened; it is set
		 * before throwing.
		 */
		static ShadowCamaraFallida ultima;

		@Implementation
		protected void startPreview() {
			ultima = this;
			throw new RuntimeException("startPreview");
		}
	}

	private Application app;
	private ShadowWidgets widgets;

	@Before
	public void preparar() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// This cast works only because ShadowWidgets is registered in the class-level @Config.
		widgets = (ShadowWidgets) shadowOf(AppWidgetManager.getInstance(app));
		// El receptor guarda su estado en campos estaticos, que duran entre pruebas.
		ReflectionHelpers.setStaticField(FlashlightBroadcastReceiver.class, "encendida", false);
		ReflectionHelpers.setStaticField(FlashlightBroadcastReceiver.class, "camera", null);
	}

	private ImageButton boton(int id) {
		// getViewFor gives the views inflated for that widget id, where the RemoteViews updates
		// have been applied.
		return widgets.getViewFor(id).findViewById(R.id.ibFlashlight);
	}

	private static int imagen(ImageButton boton) {
		return shadowOf(boton.getDrawable()).getCreatedFromResId();
	}

	private static Camera camara() {
		return ReflectionHelpers.getStaticField(FlashlightBroadcastReceiver.class, "camera");
	}

	@Test
	public void widgetColocadoRecibeSuClick() {
		int id = widgets.createWidget(FlashlightWidgetProvider.class, R.layout.flashlight_layout);
		// A click listener shows that the provider attached its click intent, and the widget
		// starts with the off image.
		assertTrue(boton(id).hasOnClickListeners());
		assertEquals(R.drawable.bombilla_off, imagen(boton(id)));
	}

	@Test
	public void clickEnWidgetCambiaLinterna() {
		int id = widgets.createWidget(FlashlightWidgetProvider.class, R.layout.flashlight_layout);
		boton(id).performClick();
		// The click sends a broadcast; idle() delivers it to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Camera camara = camara();
		// The receiver is expected to set torch on the default camera, while the activity test
		// expects on for that same camera.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camara.getParameters().getFlashMode());
		assertTrue(shadowOf(camara).isPreviewing());
		assertEquals(R.drawable.bombilla_on, imagen(boton(id)));

		boton(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second click must release the camera and clear the static field.
		assertTrue(shadowOf(camara).isReleased());
		assertNull(camara());
		assertEquals(R.drawable.bombilla_off, imagen(boton(id)));
	}

	@Test
	public void receptorIgnoraOtraAccionYTelefonoSinFlash() {
		// Called directly with an unrelated action: no camera may be opened.
		new FlashlightBroadcastReceiver().onReceive(app, new Intent("otra.accion"));
		assertNull(camara());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		app.sendBroadcast(new Intent(FlashlightWidgetProvider.PUSH_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(camara());
		// With no flash, the broadcast leaves the camera null and encendida false.
		assertFalse((Boolean) ReflectionHelpers.getStaticField(FlashlightBroadcastReceiver.class, "encendida"));
	}

	@Test
	@Config(shadows = ShadowCamaraFallida.class)
	public void fallaAlEncenderSueltaLaCamara() {
		app.sendBroadcast(new Intent(FlashlightWidgetProvider.PUSH_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// startPreview throws, and the receiver must still release the camera it opened.
		assertTrue(ShadowCamaraFallida.ultima.isReleased());
	}
}
