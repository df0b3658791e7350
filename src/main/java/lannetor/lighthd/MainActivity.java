package lannetor.lighthd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Random;

public class MainActivity extends Activity {

	/**
	 * Static and shared by the UI thread and the background tasks. Whichever task releases it must
	 * set it to null so the next user reopens it.
	 */
	private static volatile Camera camera;

	Parameters p;

	private modeInterval modalIntervalThread;

	private ToggleButton activateButton;
	private ToggleButton modeButtonStandard;
	private ToggleButton modeButtonInterval;
	private ToggleButton modeButtonDynamicChange;

	private ToggleButton langsam;
	private ToggleButton schneller;
	private ToggleButton schnell;
	private ToggleButton superSchnell;

	private ImageView batteryLevelImage;
	private AdView adView;
	RelativeLayout layout;

	private static final int HELLO_ID = 1;

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "level" extra yields 0, which falls into the lowest range and shows the
			// empty image.
			int level = intent.getIntExtra("level", 0); // in der variable level
														// sind jetzt die % des
														// akkuladestandes
														// enthalten

			// no image view without a camera flash
			if (batteryLevelImage == null) {
				// batteryLevelImage is only assigned when the device reports a camera flash, so
				// without one the receiver does nothing.
				return;
			}

			// Akkustand richtig darstellen
			if (level <= 20) {
				batteryLevelImage
						.setBackgroundResource(R.drawable.akkuleerv);
			}

			if (level < 60 && level > 20) {
				batteryLevelImage
						.setBackgroundResource(R.drawable.akkuhalbv);
			}

			if (level >= 60) {
				batteryLevelImage
						.setBackgroundResource(R.drawable.akkuvollv);
			}

		}
	};

	// global delay
	private volatile int globalDelay = 300;

	// boolean variables to check which mode was activated in the menu
	private boolean modeButtonStandardActivated = true;
	private boolean modeButtonIntervalActivated = false;
	private boolean modeButtonDynamicChangeActivated = false;
	private volatile boolean stopModeInterval = false;
	private volatile boolean stopDynamicChange = false;
	private boolean openAgain = false;

	private boolean isOpened = false;
	private boolean cameraIsOn = false;

	@Override
	protected void onPause() {
		super.onPause();

		if (modeButtonStandardActivated) {

			if (camera != null) {
				new standardModeCameraOff().execute();
			}

		} else if (modeButtonIntervalActivated) {
			// this will cause that the interval task will stop
			stopModeInterval = true;

		} else if (modeButtonDynamicChangeActivated) {
			// this will cause that the dynamic thread task will stop,
			// the camera is released after its while loop
			stopDynamicChange = true;
		}

		// activateButton stays null on devices without a flash, because the views are only looked
		// up in the flash branch of onCreate.
		if (activateButton != null) {
			activateButton.setChecked(false);
		}
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// remove statusbar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// get an Admob ad
		// the ad request is marked for the emulator as test device
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView = new AdView(this, AdSize.BANNER,
				"ca-app-pub-0000000000000000/0000000000");

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativesLayoutTest);
		layout.addView(adView);
		adView.loadAd(adRequest);

		// battery level intent filter
		registerReceiver(this.mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// check if device has a camera flash
		Context context = getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		boolean hasCameraFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		// Without a flash the buttons get no listeners and camera is never opened. Only the ad and
		// the battery receiver are set up.
		if (hasCameraFlash == false) {
			Toast.makeText(context, "Blitz nicht vorhanden", Toast.LENGTH_SHORT).show();
		} else {

			batteryLevelImage = (ImageView) findViewById(R.id.batteryLevelImage);
			activateButton = (ToggleButton) findViewById(R.id.activateButton);
			modeButtonStandard = (ToggleButton) findViewById(R.id.modeButtonStandard);
			modeButtonInterval = (ToggleButton) findViewById(R.id.modeButtonInterval);
			modeButtonDynamicChange = (ToggleButton) findViewById(R.id.modeButtonDynamicChange);
			langsam = (ToggleButton) findViewById(R.id.langsam);
			schneller = (ToggleButton) findViewById(R.id.schneller);
			schnell = (ToggleButton) findViewById(R.id.schnell);
			superSchnell = (ToggleButton) findViewById(R.id.superschnell);

			// set normal mode-button activated
			modeButtonStandard.setChecked(true);
			disableToggleSpeedButtons();
			setButtonActivatedState(true, false, false);

			// initialise camera, unless an earlier instance, e.g. before a rotation, still holds it
			if (camera == null) {
				camera = Camera.open();
			}
			p = camera.getParameters();

			// turn the cameralight on/off with the button
			activateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (modeButtonStandardActivated) {

						if (activateButton.isChecked()) {

							cameraIsOn = true;
							new standardModeCameraOn().execute();

						} else if (!activateButton.isChecked()) {
							// A blinking task may already have released the camera and set it to
							// null, so it is reopened here to give the off task a camera to work
							// on.
							if (camera == null) {
								camera = Camera.open();
								p = camera.getParameters();
							}

							cameraIsOn = false;
							new standardModeCameraOff().execute();
						}

					} else if (modeButtonIntervalActivated) {

						if (activateButton.isChecked() == true) {

							// Clears the stop flag before starting a new task, otherwise the loop
							// would exit at once.
							stopModeInterval = false;

							// turn light on/off
							new modeInterval().execute();

						} else if (activateButton.isChecked() == false) {

							// stop the modeInterval Thread
							stopModeInterval = true;
						}

					} else if (modeButtonDynamicChangeActivated) {

						if (activateButton.isChecked() == true) {

							// openAgain is only written, never read, in this class.
							openAgain = true;
							stopDynamicChange = false;
							new dynamicChange().execute();

						} else if (activateButton.isChecked() == false) {
							stopDynamicChange = true;
						}
					}
				}

			});

			// normal mode
			modeButtonStandard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// reset the global delay for interval-mode
					globalDelay = 300;

					// Raising both stop flags ends any running interval or dynamic loop before
					// standard mode takes over the camera.
					stopModeInterval = true;
					stopDynamicChange = true;

					// Clicking a checked mode button unchecks it. Re-checking it keeps exactly one
					// mode button checked at all times.
					if (!modeButtonStandard.isChecked()) {
						// this will prevent that the app will get into wrong
						// state
						modeButtonStandard.setChecked(true);

					} else {

						setButtonActivatedState(true, false, false);
						// Set the other mode-buttons false
						modeButtonInterval.setChecked(false);
						modeButtonDynamicChange.setChecked(false);

						disableToggleSpeedButtons();

						// set all speed buttons to false
						turnOffSpeedButtons();

						// turn the light on if the cameralight is activated
						if (activateButton.isChecked()) {
							new standardModeCameraOn().execute();
						}
					}
				}

			});

			// interval mode
			modeButtonInterval.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Stops a running dynamic loop and clears the interval flag so the task
					// started below keeps running.
					stopDynamicChange = true;
					stopModeInterval = false;

					if (!modeButtonInterval.isChecked()) {
						modeButtonInterval.setChecked(true);

					} else {

						// The interval click does not reset globalDelay, so the checked speed
						// buttons can show a different speed from the delay actually in use.
						langsam.setChecked(true);

						setButtonActivatedState(false, true, false);
						// Set the other mode-buttons false
						modeButtonStandard.setChecked(false);
						modeButtonDynamicChange.setChecked(false);

						enableToggleSpeedButtons();
						handleSpeedButtonActivation();

						// start blinking if the cameralight is activated
						if (activateButton.isChecked()) {
							new modeInterval().execute();
						}
					}

				}
			});

			// dynamic lighting mode
			modeButtonDynamicChange.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Dynamic mode ignores globalDelay; it is reset so that interval mode starts
					// again at 300 ms.
					globalDelay = 300;
					stopModeInterval = true;
					stopDynamicChange = false;

					if (!modeButtonDynamicChange.isChecked()) {
						// check so that the app won't get into wrong state
						modeButtonDynamicChange.setChecked(true);

					} else {

						setButtonActivatedState(false, false, true);
						// Set the other mode-buttons false
						modeButtonStandard.setChecked(false);
						modeButtonInterval.setChecked(false);

						disableToggleSpeedButtons();
						turnOffSpeedButtons();

						// activate if the cameralight was turned on...
						if (activateButton.isChecked() == true) {
							new dynamicChange().execute();
						}
					}
				}
			});

			// top down speed
			langsam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					globalDelay = 300;
					langsam.setChecked(true);
					schneller.setChecked(false);
					schnell.setChecked(false);
					superSchnell.setChecked(false);
				}
			});

			schneller.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					globalDelay = 170;
					langsam.setChecked(true);
					schneller.setChecked(true);
					schnell.setChecked(false);
					superSchnell.setChecked(false);
				}
			});

			schnell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					globalDelay = 60;
					langsam.setChecked(true);
					schneller.setChecked(true);
					schnell.setChecked(true);
					superSchnell.setChecked(false);
				}
			});

			superSchnell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					globalDelay = 10;
					langsam.setChecked(true);
					schneller.setChecked(true);
					schnell.setChecked(true);
					superSchnell.setChecked(true);
				}
			});
		}

	}

	// shows which mode has been activated
	public void setButtonActivatedState(boolean standard, boolean interval, boolean dynamic) {

		modeButtonStandardActivated = standard;
		modeButtonIntervalActivated = interval;
		modeButtonDynamicChangeActivated = dynamic;
	}

	/**
	 * Setting the field to null after release makes later open paths reopen the camera instead of
	 * using a released instance.
	 */
	public void stopCameraLight() {

		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void disableToggleSpeedButtons() {

		langsam.setEnabled(false);
		schneller.setEnabled(false);
		schnell.setEnabled(false);
		superSchnell.setEnabled(false);
	}

	public void turnOffSpeedButtons() {

		langsam.setChecked(false);
		schneller.setChecked(false);
		schnell.setChecked(false);
		superSchnell.setChecked(false);
	}

	public void enableToggleSpeedButtons() {

		langsam.setEnabled(true);
		schneller.setEnabled(true);
		schnell.setEnabled(true);
		superSchnell.setEnabled(true);
	}

	public void handleSpeedButtonActivation() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Blinks the torch until stopModeInterval becomes true, then releases the camera and sets the
	 * static field to null. Every path that turns interval mode off sets that flag instead of
	 * touching the camera directly.
	 */
	private class modeInterval extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			boolean off = true;

			// Any camera still held from standard mode is released first, so the open below starts
			// from a single owner of the shared static camera.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}

			camera = Camera.open();
			Parameters c = camera.getParameters();

			// globalDelay is read again on every pass, so a speed button pressed while blinking
			// takes effect on the next toggle. One toggle per delay means a full on/off cycle
			// takes twice the delay, e.g. 300 ms gives 600 ms per blink, and 10 ms gives 20 ms.
			while (stopModeInterval != true) {

				if (off) {
					c.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(c);
					off = false;
				} else {

					c.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(c);
					off = true;
				}

				try {
					Thread.sleep(globalDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			camera.stopPreview();
			camera.release();
			camera = null;

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * Uses the shared p and camera as they stand. Callers only start it when camera is non-null or
	 * after reopening it.
	 */
	private class standardModeCameraOff extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * Reopens the camera when a blinking task has released it and left the field null, then
	 * applies the torch to the fresh parameters.
	 */
	private class standardModeCameraOn extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			if (camera == null) {
				camera = Camera.open();
				p = camera.getParameters();
			}

			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			camera.startPreview();

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * Blinks in random bursts until stopDynamicChange becomes true, then releases the camera and
	 * sets the static field to null, like modeInterval.
	 */
	private class dynamicChange extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			Random generator = new Random();
			boolean off = true;

			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}

			camera = Camera.open();
			Parameters c = camera.getParameters();

			// execute loop as long as other mode was not choosen and the
			// cameralight wasn't turned off
			while (stopDynamicChange != true) {

				// delay
				int delay = generator.nextInt(150);

				// actual blinks and length
				int blinks = generator.nextInt(15);

				// blinks is 0 to 14 and the bound is inclusive, so each burst makes 1 to 15 toggles,
				// all spaced by the same delay of 0 to 149 ms.
				for (int i = 0; i <= blinks; i++) {

					// check after each blink in blinking pattern if another
					// mode was choosen, if so: stop thread
					if (stopDynamicChange == true) {
						// Checking the flag before every toggle means a stop request waits for at
						// most one sleep of under 150 ms rather than a whole burst.
						break;
					}

					if (off) {
						c.setFlashMode(Parameters.FLASH_MODE_TORCH);
						camera.setParameters(c);
						off = false;

					} else {

						c.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(c);
						off = true;
					}

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

			// if program got here, another mode was choosen or cameralight was
			// turned off
			// so turn camera off and set to null
			camera.stopPreview();
			camera.release();
			camera = null;

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}
}
