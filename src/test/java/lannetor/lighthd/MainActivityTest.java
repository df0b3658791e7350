/*
 * Robolectric tests that drive MainActivity through its lifecycle and check the torch by reading
 * the activity's static camera field via reflection. The helper starte sets the flash feature,
 * then builds and resumes the activity and stores it in the shared controller and activity fields,
 * so every test calls it first. Clicks, battery broadcasts and polling all idle the main looper so
 * posted UI work runs. Blinking happens off the test thread, so checks poll the flash mode under
 * five-second deadlines. After each test, the controller is paused and the serial executor is
 * drained.
 */
package lannetor.lighthd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import com.google.ads.AdView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** Starts MainActivity, on a device with or without a camera flash. */
	private void starte(boolean blitz) {
		// Clears the static field so a Camera left behind by an earlier test does not carry over
		// into this one.
		ReflectionHelpers.setStaticField(MainActivity.class, "camera", null);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, blitz);
		// setup() runs create, start, resume and makes the activity visible, so views exist and
		// launch work is done before any assertion.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stoppeSchleifen() throws InterruptedException {
		// Pausing lets the activity stop its flashing work; leerlauf then waits for queued tasks
		// to finish.
		controller.pause();
		leerlauf();
	}

	/** Waits until every queued task has ended, so that none reaches into what follows. */
	private static void leerlauf() throws InterruptedException {
		CountDownLatch leer = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this latch counts down only
		// after every task queued earlier has ended; a blink loop that never stops makes the
		// assertion fail after five seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(leer::countDown);
		assertTrue(leer.await(5, TimeUnit.SECONDS));
	}

	private static Camera kamera() {
		return ReflectionHelpers.getStaticField(MainActivity.class, "camera");
	}

	/** The torch's state: the flash mode in the camera's parameters, null once it is released. */
	private static String blitzModus() {
		Camera camera = kamera();
		// A null camera yields null instead of an exception, so callers can use null to mean
		// released.
		return camera == null ? null : camera.getParameters().getFlashMode();
	}

	private static void warte(BooleanSupplier bedingung) {
		// The condition is checked before any idling, so one that already holds returns at once;
		// otherwise the loop idles the main looper and sleeps 2 ms until the condition holds or
		// the deadline fails the test.
		long ende = System.currentTimeMillis() + 5000;
		while (!bedingung.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < ende);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				// Rethrown unchecked so callers need no throws clause.
				throw new AssertionError(e);
			}
		}
	}

	private static void warte(String blitzModus) {
		// The argument is the receiver of equals, so a released camera's null simply does not
		// match.
		warte(() -> blitzModus.equals(blitzModus()));
	}

	/** Counts the flash's changes between torch and off seen within the given time. */
	private static int wechsel(long millis) {
		int wechsel = 0;
		String vorher = blitzModus();
		long ende = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < ende) {
			String jetzt = blitzModus();
			// Only changes between two non-null readings count: the readings torch, off, null,
			// torch give one change, since off to null and null to torch are skipped. Sampling
			// every millisecond can miss faster flips, so the result is a lower bound.
			if (jetzt != null && vorher != null && !jetzt.equals(vorher)) {
				wechsel++;
			}
			vorher = jetzt;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return wechsel;
	}

	private ToggleButton knopf(int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	private void klick(int id) {
		// Idling runs handlers the click posted before the caller reads any state.
		knopf(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean[] zustand(int... ids) {
		// Entries follow the order of ids, so assertArrayEquals compares button by button.
		boolean[] zustand = new boolean[ids.length];
		for (int i = 0; i < ids.length; i++) {
			zustand[i] = knopf(ids[i]).isChecked();
		}
		return zustand;
	}

	private int hintergrund() {
		ImageView bild = (ImageView) activity.findViewById(R.id.batteryLevelImage);
		// Compares the resource id the background drawable was loaded from, not the drawable
		// object.
		return shadowOf(bild.getBackground()).getCreatedFromResId();
	}

	private void akku(Integer level) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// With no level, the intent carries no "level" extra at all.
		if (level != null) {
			intent.putExtra("level", level);
		}
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchMitBlitz() {
		starte(true);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.relativesLayoutTest);
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		assertTrue(knopf(R.id.modeButtonStandard).isChecked());
		for (int id : new int[] { R.id.langsam, R.id.schneller, R.id.schnell, R.id.superschnell }) {
			assertFalse(knopf(id).isEnabled());
		}
		// A flash mode of auto shows the camera was already opened during launch.
		assertEquals(Parameters.FLASH_MODE_AUTO, blitzModus());
	}

	@Test
	public void launchOhneBlitz() {
		starte(false);
		assertEquals("Blitz nicht vorhanden", ShadowToast.getTextOfLatestToast());
		assertFalse(knopf(R.id.activateButton).hasOnClickListeners());
		assertNull(kamera());
		// the battery receiver does nothing; pausing (after the test) does not fail
		akku(90);
		// The image keeps its empty drawable, so the broadcast changed nothing.
		assertEquals(R.drawable.akkuleerv, hintergrund());
	}

	@Test
	public void akkuanzeige() {
		starte(true);
		// Pairs of level and expected drawable around the boundaries 20/21 and 59/60; each case
		// changes the image from the one before, so a stale image cannot pass.
		int[][] faelle = { { 60, R.drawable.akkuvollv }, { 20, R.drawable.akkuleerv },
				{ 21, R.drawable.akkuhalbv }, { 100, R.drawable.akkuvollv },
				{ 59, R.drawable.akkuhalbv }, { 0, R.drawable.akkuleerv } };
		for (int[] fall : faelle) {
			akku(fall[0]);
			assertEquals("level " + fall[0], fall[1], hintergrund());
		}
		// A full image first, so a broadcast without a level visibly switches it to empty.
		akku(100);
		akku(null);
		assertEquals(R.drawable.akkuleerv, hintergrund());
	}

	@Test
	public void standardTaschenlampe() {
		starte(true);
		// a rotation recreates the activity while standard mode holds the camera: no second open
		Camera gehalten = kamera();
		controller.recreate();
		activity = controller.get();
		// Either the recreated activity kept the same Camera or the old one was released before a
		// new one was opened.
		assertTrue(kamera() == gehalten || shadowOf(gehalten).isReleased());
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_TORCH);
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_OFF);
		// again after interval mode released the camera
		klick(R.id.modeButtonInterval);
		klick(R.id.activateButton);
		klick(R.id.activateButton);
		// Interval mode releases the camera once stopped; standard mode must then open it again.
		warte(() -> kamera() == null);
		klick(R.id.modeButtonStandard);
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_TORCH);
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_OFF);
	}

	@Test
	public void intervallBlinken() {
		starte(true);
		klick(R.id.modeButtonInterval);
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_TORCH);
		// Torch, off, torch proves at least one full blink cycle.
		warte(Parameters.FLASH_MODE_OFF);
		warte(Parameters.FLASH_MODE_TORCH);
		klick(R.id.activateButton);
		warte(() -> kamera() == null);
	}

	@Test
	public void geschwindigkeiten() {
		starte(true);
		klick(R.id.modeButtonInterval);
		int[] ids = { R.id.langsam, R.id.schneller, R.id.schnell, R.id.superschnell };
		for (int id : ids) {
			assertTrue(knopf(id).isEnabled());
		}
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_TORCH);
		// At one change per 300 ms, a 450 ms window allows at most two changes.
		assertTrue("langsam blinks every 300 ms", wechsel(450) <= 2);
		klick(R.id.superschnell);
		// Speed buttons check cumulatively: superschnell checks all four, and each slower choice
		// unchecks the faster ones.
		assertArrayEquals(new boolean[] { true, true, true, true }, zustand(ids));
		// At 10 ms per change, 600 ms could show about sixty; six leaves room for missed samples
		// and scheduling delay.
		assertTrue("superschnell blinks every 10 ms", wechsel(600) >= 6);
		klick(R.id.schnell);
		assertArrayEquals(new boolean[] { true, true, true, false }, zustand(ids));
		klick(R.id.schneller);
		assertArrayEquals(new boolean[] { true, true, false, false }, zustand(ids));
		klick(R.id.langsam);
		assertArrayEquals(new boolean[] { true, false, false, false }, zustand(ids));
		assertTrue("langsam again", wechsel(450) <= 2);
	}

	@Test
	public void dynamischeBlitze() {
		starte(true);
		klick(R.id.modeButtonInterval);
		klick(R.id.schnell);
		klick(R.id.modeButtonDynamicChange);
		for (int id : new int[] { R.id.langsam, R.id.schneller, R.id.schnell, R.id.superschnell }) {
			// Dynamic mode disables and unchecks all speed buttons, even with schnell chosen
			// earlier.
			assertFalse(knopf(id).isEnabled());
			assertFalse(knopf(id).isChecked());
		}
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_TORCH);
		warte(Parameters.FLASH_MODE_OFF);
		klick(R.id.activateButton);
		warte(() -> kamera() == null);
	}

	@Test
	public void modusWechsel() throws InterruptedException {
		starte(true);
		int[] modi = { R.id.modeButtonStandard, R.id.modeButtonInterval, R.id.modeButtonDynamicChange };
		klick(R.id.modeButtonStandard);
		assertArrayEquals(new boolean[] { true, false, false }, zustand(modi));
		klick(R.id.modeButtonDynamicChange);
		klick(R.id.modeButtonDynamicChange);
		// A second click on the checked mode keeps it checked, so the modes act as one exclusive
		// group.
		assertArrayEquals(new boolean[] { false, false, true }, zustand(modi));
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_OFF);
		// interval stops the dynamic loop, which releases its camera, and blinks in its place
		Camera dynamisch = kamera();
		klick(R.id.modeButtonInterval);
		klick(R.id.modeButtonInterval);
		assertArrayEquals(new boolean[] { false, true, false }, zustand(modi));
		// Waits for a fresh Camera, not the one dynamic mode held.
		warte(() -> kamera() != null && kamera() != dynamisch);
		warte(Parameters.FLASH_MODE_TORCH);
		warte(Parameters.FLASH_MODE_OFF);
		// standard stops the blinking and, with activate on, keeps the torch on
		klick(R.id.modeButtonStandard);
		assertArrayEquals(new boolean[] { true, false, false }, zustand(modi));
		// Draining the executor ensures no leftover blink task turns the torch off after this
		// check.
		leerlauf();
		assertEquals(Parameters.FLASH_MODE_TORCH, blitzModus());
	}

	@Test
	public void pause() {
		starte(true);
		klick(R.id.activateButton);
		warte(Parameters.FLASH_MODE_TORCH);
		controller.pause();
		// Pausing in standard mode keeps the camera but turns the flash off and unchecks activate.
		warte(Parameters.FLASH_MODE_OFF);
		assertFalse(knopf(R.id.activateButton).isChecked());
		controller.resume();
		for (int modus : new int[] { R.id.modeButtonInterval, R.id.modeButtonDynamicChange }) {
			klick(modus);
			klick(R.id.activateButton);
			warte(Parameters.FLASH_MODE_TORCH);
			controller.pause();
			// In interval and dynamic modes, pausing releases the camera altogether.
			warte(() -> kamera() == null);
			assertFalse(knopf(R.id.activateButton).isChecked());
			controller.resume();
		}
	}

	@Test
	public void optionsMenu() {
		starte(true);
		// A PopupMenu only supplies an empty Menu for the activity to fill.
		Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}
}
