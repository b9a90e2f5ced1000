/*
 * Drives MainActivity under Robolectric on a package manager that reports a camera flash, and
 * checks start-up state, the switch button, the countdown bar, the choice of flash mode, the
 * settings screen, camera release across the lifecycle, and the about and exit dialogs. The
 * helpers read the activity's private camera by reflection and write default shared preferences
 * before an activity is built. They also advance the paused main looper's clock so that delayed
 * callbacks run. Each test builds its own activity, so nothing but stored preferences carries
 * between steps within a test.
 */
package com.la.lamparaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void preparar() {
		// Runs before each test; the flash feature is set to true so the default path has a flash,
		// and sinFlashMuestraErrorYCierra turns it off again before building its activity.
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	private void guardar(String clave, boolean valor) {
		// commit() writes synchronously, so the value is stored before the next buildActivity
		// call, which is when the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(clave, valor).commit();
	}

	private static Camera camara(MainActivity actividad) {
		// Reads the private field named "camera"; it is null when the activity never opened a
		// camera or has let it go, and renaming that field breaks every test that uses this
		// helper.
		return ReflectionHelpers.getField(actividad, "camera");
	}

	private static boolean encendida(Camera camara) {
		// Counts the light as lit only when the preview is running and the flash mode is anything
		// but off. For example, mode "on" with the preview stopped gives false.
		return shadowOf(camara).isPreviewing()
				&& !Parameters.FLASH_MODE_OFF.equals(camara.getParameters().getFlashMode());
	}

	private static int imagen(MainActivity actividad) {
		ImageButton boton = (ImageButton) actividad.findViewById(R.id.btnSwitch);
		// Returns the resource id the button's drawable was inflated from, so tests can compare it
		// directly with R.drawable ids.
		return shadowOf(boton.getDrawable()).getCreatedFromResId();
	}

	private static void pasar(long milisegundos) {
		// idleFor moves the main looper's clock forward and runs every message due within that
		// span; pasar(1000), for example, runs a callback posted one second ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
	}

	// Como el usuario: mueve la barra y la suelta.
	private static void soltarBarra(MainActivity actividad, int segundos) {
		SeekBar barra = (SeekBar) actividad.findViewById(R.id.tiempoBar);
		barra.setProgress(segundos);
		// setProgress alone does not raise the release event, so the listener's
		// onStopTrackingTouch is called by hand, and idle() then runs whatever it posted.
		shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialogo() {
		// Returns the most recently shown dialog, so each call must follow the action that opens
		// the dialog being checked.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void pulsar(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		// Idling after the click lets the work the click handler posts run before the test asserts
		// on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inicioEnciendeLinterna() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(actividad.getSupportActionBar());
		assertNotNull(actividad.findViewById(R.id.banner));
		// La camara de Robolectric no ofrece "torch": se elige "on".
		assertEquals(Parameters.FLASH_MODE_ON, camara(actividad).getParameters().getFlashMode());
		assertTrue(shadowOf(camara(actividad)).isPreviewing());
		assertEquals(R.drawable.bombilla_on, imagen(actividad));
	}

	@Test
	public void inicioSinIniciarQuedaApagada() {
		// Stored before building so the activity starts with the light off.
		guardar("iniciar", false);
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(shadowOf(camara(actividad)).isPreviewing());
		assertEquals(R.drawable.bombilla_off, imagen(actividad));
	}

	@Test
	public void sinFlashMuestraErrorYCierra() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Sin flash la camara no se usa: no queda retenida.
		assertNull(camara(actividad));
		AlertDialog alerta = dialogo();
		assertEquals(app.getString(R.string.error), shadowOf(alerta).getMessage());
		pulsar(alerta, DialogInterface.BUTTON_POSITIVE);
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void botonApagaYEnciende() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageButton boton = (ImageButton) actividad.findViewById(R.id.btnSwitch);
		// The activity starts lit, so this first click turns it off and the second turns it back
		// on.
		boton.performClick();
		assertFalse(encendida(camara(actividad)));
		assertEquals(R.drawable.bombilla_off, imagen(actividad));
		boton.performClick();
		assertTrue(encendida(camara(actividad)));
		assertEquals(R.drawable.bombilla_on, imagen(actividad));
	}

	@Test
	public void temporizadorEnciendeYApagaAlTerminar() {
		guardar("iniciar", false);
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		SeekBar barra = (SeekBar) actividad.findViewById(R.id.tiempoBar);
		TextView texto = (TextView) actividad.findViewById(R.id.tiempo);
		// Trace: progress 3 shows a toast of the "tiempo" text plus " 3" and lights the flash;
		// after 1000 ms the bar and label read 2; after 3000 ms more (4 s in all) the light is off
		// and both read 0.
		soltarBarra(actividad, 3);
		assertEquals(app.getString(R.string.tiempo) + " 3", ShadowToast.getTextOfLatestToast());
		assertTrue(encendida(camara(actividad)));
		pasar(1000);
		assertEquals(2, barra.getProgress());
		assertEquals("2", texto.getText().toString());
		// 3000 ms instead of the 2000 left on the countdown leaves room for a final tick that
		// lands exactly at the end.
		pasar(3000);
		assertFalse(encendida(camara(actividad)));
		assertEquals(0, barra.getProgress());
		assertEquals("0", texto.getText().toString());
	}

	@Test
	public void temporizadorSeReemplazaYSeCancelaAlApagar() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		SeekBar barra = (SeekBar) actividad.findViewById(R.id.tiempoBar);
		// Soltar otra vez sustituye la cuenta: la de 2 s ya no apaga.
		soltarBarra(actividad, 2);
		// Trace: the 2 s countdown has 1 s left when it is replaced by 5 s, so 2 s later the first
		// one's deadline has passed while the light stays on.
		pasar(1000);
		soltarBarra(actividad, 5);
		pasar(2000);
		assertTrue(encendida(camara(actividad)));
		// Apagar a mano termina la cuenta y deja la barra en 0.
		ImageButton boton = (ImageButton) actividad.findViewById(R.id.btnSwitch);
		boton.performClick();
		assertEquals(0, barra.getProgress());
		boton.performClick();
		// After switching back on, 10 s pass with no countdown set, and the light must still be
		// on, so the cancelled countdown cannot fire later.
		pasar(10000);
		assertTrue(encendida(camara(actividad)));
	}

	@Test
	public void temporizadorLiberaCamaraSiElUsuarioSalio() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		Camera camara = camara(controlador.get());
		soltarBarra(controlador.get(), 2);
		// userLeaving delivers the user-leave hint; the camera is captured first because the field
		// may be cleared by the time the 2 s countdown has run out.
		controlador.userLeaving();
		pasar(3000);
		assertTrue(shadowOf(camara).isReleased());
	}

	@Test
	public void modoDeFlashEnOrden() {
		guardar("iniciar", false);
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageButton boton = (ImageButton) actividad.findViewById(R.id.btnSwitch);
		Camera camara = camara(actividad);
		Parameters parametros = camara.getParameters();
		shadowOf(parametros).setSupportedFlashModes(Parameters.FLASH_MODE_AUTO, Parameters.FLASH_MODE_ON,
				Parameters.FLASH_MODE_TORCH);
		camara.setParameters(parametros);
		boton.performClick();
		assertEquals(Parameters.FLASH_MODE_TORCH, camara.getParameters().getFlashMode());
		// Turns the light off so the next click reads the newly supported modes.
		boton.performClick();

		parametros = camara.getParameters();
		shadowOf(parametros).setSupportedFlashModes(Parameters.FLASH_MODE_AUTO);
		camara.setParameters(parametros);
		boton.performClick();
		assertEquals(Parameters.FLASH_MODE_AUTO, camara.getParameters().getFlashMode());
	}

	@Test
	public void ajustesSeLeenAlVolver() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity actividad = controlador.get();
		shadowOf(actividad).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(actividad).getNextStartedActivity();
		// Checks that the settings menu item's intent resolves to the Prefe activity.
		assertEquals(Prefe.class.getName(), app.getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		// Paused as it would be when the settings activity comes to the front.
		controlador.pause();

		Prefe prefe = Robolectric.buildActivity(Prefe.class, intent).setup().get();
		assertTrue(prefe.findPreference("iniciar") instanceof CheckBoxPreference);
		CheckBoxPreference activa = (CheckBoxPreference) prefe.findPreference("activa");
		// "activa" starts checked, which is why pausing keeps the light on in
		// segundoPlanoSegunActiva.
		assertTrue(activa.isChecked());
		// The test relies on setChecked storing false in the shared preferences that the activity
		// reads.
		activa.setChecked(false);

		// Con activa leida de nuevo en onResume, la pausa ya apaga la linterna.
		controlador.resume().pause();
		assertFalse(encendida(camara(actividad)));
	}

	@Test
	public void segundoPlanoSegunActiva() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		Camera camara = camara(controlador.get());
		controlador.pause().stop();
		// With "activa" at its default, pause and stop leave the light on and the camera held.
		assertTrue(encendida(camara));
		assertFalse(shadowOf(camara).isReleased());
		// Al destruirse (p. ej. al girar el telefono) la suelta.
		controlador.destroy();
		assertTrue(shadowOf(camara).isReleased());

		// With "activa" false, pause alone turns the light off and stop releases the camera.
		guardar("activa", false);
		controlador = Robolectric.buildActivity(MainActivity.class).setup();
		camara = camara(controlador.get());
		controlador.pause();
		assertFalse(encendida(camara));
		controlador.stop();
		assertTrue(shadowOf(camara).isReleased());
	}

	@Test
	public void menuAcercaDe() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(actividad).clickMenuItem(R.id.about);
		AlertDialog acerca = dialogo();
		assertTrue(acerca.isShowing());
		assertEquals(app.getString(R.string.app_name), shadowOf(acerca).getTitle());
		assertEquals(app.getString(R.string.acerca), shadowOf(acerca).getMessage());
	}

	@Test
	public void atrasPreguntaAntesDeSalir() {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		actividad.onBackPressed();
		AlertDialog salir = dialogo();
		assertEquals(app.getString(R.string.quittitle), shadowOf(salir).getTitle());
		// The negative button keeps the activity open and shows the mensaperma toast.
		pulsar(salir, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.mensaperma), ShadowToast.getTextOfLatestToast());
		assertFalse(actividad.isFinishing());

		// Captured before confirming, because the field is null after exit.
		Camera camara = camara(actividad);
		actividad.onBackPressed();
		pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
		// 2000 ms lets the delayed exit work run; afterwards the camera is off and released, the
		// field is null and the activity is finishing.
		pasar(2000);
		assertFalse(encendida(camara));
		assertTrue(shadowOf(camara).isReleased());
		assertNull(camara(actividad));
		assertTrue(actividad.isFinishing());
	}
}
