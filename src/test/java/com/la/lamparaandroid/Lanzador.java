package com.la.lamparaandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Arranca la app en Robolectric (hace de telefono con flash) como lo hace Android con la
 * actividad del lanzador, y guarda su pantalla en target/pantalla.png. No es parte de las pruebas:
 * se corre con mvn test -Dtest=Lanzador.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

	@Test
	public void iniciar() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// La actividad que el manifiesto declara como MAIN/LAUNCHER.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity actividad = Robolectric.buildActivity(clase, intent).setup().get();

		View ventana = actividad.getWindow().getDecorView();
		Bitmap pantalla = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
		ventana.draw(new Canvas(pantalla));
		File archivo = new File("target/pantalla.png");
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			pantalla.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Pantalla guardada en " + archivo.getAbsolutePath());
	}
}
