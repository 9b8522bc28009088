package uin.android.piano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import uin.android.piano.play.PlayActivity;
import uin.android.piano.play.view.KeyboardView;
import uin.android.piano.util.GlobalUtil;

/** The host's part under Robolectric (surfaces, touches, waiting) and reads of the app's state. */
public final class TestSupport {
	/**
	 * Static across tests; closeSurfaces empties it after each test so threads from one test do
	 * not reach the next.
	 */
	private static final List<SurfaceView> surfaces = new ArrayList<SurfaceView>();

	public static MiniPianoApp app() {
		return (MiniPianoApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Walks up the class chain, so inherited private fields are found.
	 */
	public static Object field(Object target, String name) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	public static void setField(Object target, String name, Object value) throws Exception {
		// Unlike field, this looks only at the target's own class, so an inherited field throws
		// NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The drawable resource a view inside root shows as its background. */
	public static int background(View root, int id) {
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Whether the key's sound has gone through the app's sound pool. */
	public static boolean played(String key) {
		// Reads the private fields soundManager and mSoundPool by name; renaming either breaks
		// every played() check.
		SoundPool pool = (SoundPool) field(field(app(), "soundManager"), "mSoundPool");
		// The key must be the name of a raw resource, as in "fs4".
		return shadowOf(pool).wasResourcePlayed(app().getResources().getIdentifier(key, "raw", app().getPackageName()));
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// At most 800 rounds of 10 ms on the looper clock plus 10 ms of real sleep, so a wait
		// gives up after about 8 s of sleep.
		for (int i = 0; i < 800; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			// Checked after idling, so work posted to the main thread has run before the condition
			// is read.
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Starts the play screen from the intent the given screen started and creates its surfaces, as the host would. */
	public static ActivityController<PlayActivity> openPlay(Activity from, int songType) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(songType, intent.getIntExtra("SONG_TYPE", -1));
		// Robolectric keeps every started activity in one stack: drop them all, so that a later
		// wait sees only what the play screen starts.
		while (shadowOf(from).getNextStartedActivityForResult() != null);
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		// Robolectric creates no surfaces on its own, and both views start their draw and touch
		// threads only from surfaceCreated.
		surface(controller.get().findViewById(R.id.scoreView), true);
		surface(controller.get().findViewById(R.id.keyboardView), true);
		return controller;
	}

	/** Opens the play screen and waits until its song has loaded. */
	public static PlayActivity startPlay(Activity from, int songType) {
		final PlayActivity play = openPlay(from, songType).get();
		waitFor("the song to load", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Loaded means the play manager exists and the progress dialog is gone or was
				// never made.
				Dialog dialog = (Dialog) field(play, "progressDlg");
				return field(play, "playManager") != null && (dialog == null || !dialog.isShowing());
			}
		});
		return play;
	}

	private static void surface(Object view, boolean created) {
		SurfaceView surfaceView = (SurfaceView) view;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes itself during the call does not
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			if (created)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		}
		if (created)
			surfaces.add(surfaceView);
	}

	/** Ends the draw and touch threads of every surface created so far. */
	public static void closeSurfaces() {
		// Every created surface gets surfaceDestroyed, which ends its threads, and the list is
		// cleared for the next test.
		for (SurfaceView view : surfaces)
			surface(view, false);
		surfaces.clear();
	}

	/** Puts one finger on each key (white keys low, black keys high), as KeyboardView lays them out. */
	public static void touch(KeyboardView view, String... keys) {
		// Layout units: white keys are 80 wide and an octave 560, counted from octave 3; each
		// value goes through DPFromPixel.
		float whiteW = GlobalUtil.DPFromPixel(view.getContext(), 80);
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[keys.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			// Keys are a letter, an optional "s" and an octave digit: "e4" gives 560 + 2 * 80 + 40
			// = 760, "fs4" gives 560 + 283 + 28 = 871.
			float x = GlobalUtil.DPFromPixel(view.getContext(), 560) * (key.charAt(key.length() - 1) - '3');
			if (key.length() == 2) {
				x += whiteW * "cdefgab".indexOf(key.charAt(0)) + whiteW / 2;
			} else {
				int[] blackX = {43, 141, 283, 372, 461};
				x += GlobalUtil.DPFromPixel(view.getContext(), blackX["cdfga".indexOf(key.charAt(0))] + 28);
			}
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Shifts by the keyboard's draw start so the x is in the view's own, scrolled frame.
			coords[i].x = x - view.getDrawStartX();
			// White keys are touched 5 above the bottom edge, below the black keys; black keys 5
			// below the top.
			coords[i].y = key.length() == 2 ? view.getHeight() - 5 : 5;
		}
		// One event carries all fingers; with more than one key it is a pointer-down for pointer
		// index 1.
		int action = keys.length == 1 ? MotionEvent.ACTION_DOWN
				: MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, keys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	public static void release(KeyboardView view) {
		// A single ACTION_UP lifts every finger at once.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
