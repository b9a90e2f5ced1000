package com.la.lamparaandroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.revmob.RevMob;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

import java.util.List;

// Definimos la clase
public class MainActivity extends ActionBarActivity {
	// Definimos variable para camara y para el boton de encendido
	private Camera camera;
	ImageButton btnSwitch;
    private RevMobFullscreen fullscreen;
	// Definimos dos variables de tipo booleana para identificar el estado del flash y otra si se suporta el flash
	private boolean isFlashOn;
	/**
	 * Set once in onCreate. When false, onCreate returns early, so the button and seek bar
	 * listeners are never attached.
	 */
	private boolean hasFlash;
	Camera.Parameters params;

	private SeekBar tiempoBar = null;
	private TextView edo = null;
	MediaPlayer mp;
	/**
	 * 1 while in the foreground (onResume) and 2 after the user leaves (onUserLeaveHint). When it
	 * is 2, apagaseek also releases the camera.
	 */
	private int bandera = 1;
	private Tiempo temporizador = null;
	SharedPreferences sp = null;
	boolean activa, iniciar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Definimos el look de nuestra app
		setContentView(R.layout.activity_main);
		
		mostrarBanner();
		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Both default to true if never saved. They are reread in onResume so changes made in
		// Prefe apply on return.
		activa = sp.getBoolean("activa", true);
		iniciar = sp.getBoolean("iniciar", true);
		// definimos que el boton encuentre el elmento grafico image button
		btnSwitch = (ImageButton) findViewById(R.id.btnSwitch);
		tiempoBar = (SeekBar) findViewById(R.id.tiempoBar);
		edo = (TextView) findViewById(R.id.tiempo);
		// preguntamos con Package Manager si tiene flash
		hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		// preguntamos si tiene flash
		if (!hasFlash) {
			// si no tiene flash muestra dialogo
			AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
			alert.setTitle("Error");
			alert.setMessage(getString(R.string.error));
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// cerramos la aplicacion
					finish();
				}
			});
			// mostramos el dialogo para que el usuario lo vea
			alert.show();

			// Nothing else is initialised. finish runs only when the user taps OK.
			return;
		} else {
			// se obtiene la camara
			getCamera();
			// Shows the off icon first, so the button is correct even if turnOnFlash returns early
			// because the camera failed to open.
			toggleButtonImage();
			if (iniciar) {
				turnOnFlash();
			}
			verificaseek();
			btnSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFlashOn) {
						turnOffFlash();
					} else {
						turnOnFlash();
					}
				}
			});
		}

	}

	// verificamos si el seekbar se usa
	private void verificaseek() {

		tiempoBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// se declara para ver su cambio
			int progressChanged = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				edo.setText(progress + "");
				if (fromUser) { // el cambio lo hizo el usuario
					seekBar.setSecondaryProgress(progress);
				}
				progressChanged = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar barra) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar barra) {
				// muestra el tiempo elegido
				Toast.makeText(MainActivity.this, getString(R.string.tiempo) + " " + progressChanged, Toast.LENGTH_SHORT).show();
				if (temporizador == null) {
					enciendeseek();
					// Example: progress 30 gives a 30000 ms countdown ticking every 1000 ms.
					// Progress 0 finishes at once and switches the flash off again.
					temporizador = new Tiempo(progressChanged * 1000, 1000);
					temporizador.start();
				} else {
					enciendeseek();
					// The old timer is cancelled before starting the new one, so two countdowns
					// never run together.
					temporizador.cancel();
					temporizador = new Tiempo(progressChanged * 1000, 1000);
					temporizador.start();
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// para actionbar
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// abre las preferencias o el dialogo "acerca de"
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent i = new Intent("com.la.lamparaandroid.Prefe");
			startActivity(i);
		}
		if(id == R.id.about) {
			About about = new About();
					about.showAbout(this);
		}
		return super.onOptionsItemSelected(item);
	}

	// apagamos el flash al terminar el tiempo y liberamos la camara si la app esta minimizada
	private void apagaseek() {
		if (isFlashOn) {
			turnOffFlash();
			// After the user leaves the app, the timeout also frees the camera so other apps can
			// open it.
			if (bandera == 2) {
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}

		}
	}

	// encendemos el flash para la cuenta regresiva
	private void enciendeseek() {
		// Si el foco esta apagado
		if (!isFlashOn) {
			turnOnFlash();
		}
	}

	// obtenemos la camara para controlar el flash
	private void getCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				// params becomes non-null only after a successful open. The on/off methods use it
				// as their "camera ready" check and do nothing while it is null.
				params = camera.getParameters();
			} catch (RuntimeException e) {

			}
		}
	}

	// encendemos el flash
	private void turnOnFlash() {
		// preguntamos si el flash ya esta encendido si no lo enciende
		if (!isFlashOn) {
			// esperamos de que exista la camara
			if (camera == null || params == null) {
				return;
			}
			// Parameters are read fresh from the camera rather than taken from the cached copy.
			params = camera.getParameters();
			params.setFlashMode(getFlashOnParameter());
			camera.setParameters(params);
			camera.startPreview();
			isFlashOn = true;
			// cambiamos la imagen del panel
			toggleButtonImage();
		}

	}

	// apagamos el flash
	private void turnOffFlash() {
		if (isFlashOn) {
			if (camera == null || params == null) {
				return;
			}
			// detenemos el temporizador
			if (temporizador != null) {
				// Every switch-off, manual or timed, ends the countdown and resets the bar to 0.
				temporizador.cancel();
				tiempoBar.setProgress(0);
			}
			params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			isFlashOn = false;
			toggleButtonImage();
		}

	}

	// cambiamos la imagen dependendo el estado del flash
	private void toggleButtonImage() {
		if (isFlashOn) {
			btnSwitch.setImageResource(R.drawable.bombilla_on);
		} else {
			btnSwitch.setImageResource(R.drawable.bombilla_off);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		bandera = 2;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!activa) {
			// With activa false the flash goes off on pause, and onStop then releases the camera.
			turnOffFlash();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bandera = 1;
		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		activa = sp.getBoolean("activa", true);
		iniciar = sp.getBoolean("iniciar", true);
		// on resume turn on the flash
		if (hasFlash && isFlashOn) {
			turnOnFlash();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// on starting the app get the camera params, only if it has a flash
		if (hasFlash) {
			getCamera();
		}
	}

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle(getString(R.string.quittitle));
        dialogo1.setMessage(getString(R.string.quitmen));
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton(getString(R.string.acep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            	mostrarFullScreen();
				// esperamos dos segundos antes de salir, sin detener la interfaz
				new Handler().postDelayed(new Runnable() {
					public void run() {
						salir();
					}
				}, 2000L);
            }
        });
        dialogo1.setNegativeButton(getString(R.string.canc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                permanecer();
            }
        });
        dialogo1.show();
    }

    public void permanecer() {
        // muestra mensaje al quedarse en la app
        Toast t = Toast.makeText(MainActivity.this,
                getString(R.string.mensaperma) , Toast.LENGTH_SHORT);
        t.show();
    }
    
	public void salir() {
		// muestra mensaje al salir
		Toast t = Toast.makeText(MainActivity.this,
				getString(R.string.mensasal) , Toast.LENGTH_SHORT);
		t.show();
		// on exiting the app turn off the flash and release the camera
		if (hasFlash && isFlashOn) {
			turnOffFlash();
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// With activa true, a lit flash keeps the camera held in the background. Only an unlit
		// camera is released.
		if (activa) {
			// on stoping the app terminar la sesion del flash
			if (hasFlash && !isFlashOn) {
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		} else {
			if (hasFlash) {
				if (isFlashOn) {
					turnOffFlash();
				}
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// al destruir la actividad (p. ej. al girar el telefono) liberamos la camara
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Preference order is torch, then on, then auto. If none is supported it throws, and
	 * turnOnFlash does not catch it.
	 */
	private String getFlashOnParameter() {
		List<String> modos = camera.getParameters().getSupportedFlashModes();

		if (modos.contains(Parameters.FLASH_MODE_TORCH)) {
			return Parameters.FLASH_MODE_TORCH;
		} else if (modos.contains(Parameters.FLASH_MODE_ON)) {
			return Parameters.FLASH_MODE_ON;
		} else if (modos.contains(Parameters.FLASH_MODE_AUTO)) {
			return Parameters.FLASH_MODE_AUTO;
		} else {
			throw new RuntimeException();
		}
	}

	public void mostrarBanner() {
		RevMob revmob = RevMob.start(this);
		RevMobBanner banner = revmob.createBanner(this);
		ViewGroup view = (ViewGroup) findViewById(R.id.banner);
		view.addView(banner);
	}

    public void mostrarFullScreen() {
        RevMob revmob = RevMob.start(this);
        fullscreen = revmob.createFullscreen(this, null);
        fullscreen.show();
        Log.i("INFO", "ANUNCIO FULL");
    }

	// clase para controlar el timer en segundos para el apagado
	public class Tiempo extends CountDownTimer {
		public Tiempo(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 29500 ms left gives 29, so the bar counts down from the chosen value.
			int segundos = (int) (millisUntilFinished / 1000);
			tiempoBar.setProgress(segundos);

		}

		@Override
		public void onFinish() {
			// Does nothing if the flash was already switched off by hand.
			apagaseek();
			tiempoBar.setProgress(0);
			edo.setText("0");
		}
	}

}
