/*
 * Robolectric tests of MainActivity. Each test builds a fully set-up activity, then checks its
 * effects through "LookOut" log lines, shadow services, the started intents and Preferences. Calls
 * that go through the activity's handler run only after the main looper is idled. log and engine
 * are static helpers that the view and JNI tests also use.
 */
package com.telrivan.dodge.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.telrivan.dodge.android.gplib.WelvaViaGP;
import com.telrivan.dodge.android.jni.JNI;
import com.welvavia.billing.WelvaVia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/**
	 * Returns the messages logged under tag, in logged order; ShadowLog keeps them across the
	 * test, so callers match with contains rather than exact position.
	 */
	public static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	/** What reached the engine stand-in, a line a call. */
	public static List<String> engine() {
		return log("LookOut");
	}

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startsTheGame() {
		// Setup must have handed JNI its native calls, loaded with the files directory path,
		// installed billing and placed a LookOutView as the content.
		assertTrue(engine().contains("makeNativeCall"));
		assertTrue(engine().contains("loadAM " + activity.getFilesDir().getAbsolutePath()));
		assertTrue(WelvaVia.U instanceof WelvaViaGP);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LookOutView);
	}

	@Test
	public void pausesAndResumesTheViewTheSoundsAndTheGravity() {
		controller.pause();
		// The view's glState goes to 0 on pause and back to 1 on resume.
		assertEquals(0, activity.view.glState);
		assertTrue(engine().containsAll(List.of("ClearGL", "pauseSounds")));
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor service has no accelerometer until one is added, and it must be added
		// before resume so registration finds it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.resume();
		assertEquals(1, activity.view.glState);
		assertTrue(engine().contains("continueSounds"));

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 9.81f, 0.5f}).build());
		// Each value reaches the engine formatted to two decimals.
		assertTrue(engine().contains("SetGravityVector 1.00 9.81 0.50"));
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		activity.onBackPressed();
		assertTrue(engine().contains("backButtonPressed"));
	}

	@Test
	public void activityResultsGoToTheBilling() {
		// WelvaVia.U is a shared static. It is swapped for a subclass that records request codes
		// and claims every result, then put back in finally.
		WelvaVia billing = WelvaVia.U;
		final List<Integer> codes = new ArrayList<Integer>();
		WelvaVia.U = new WelvaViaGP(activity, false) {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				codes.add(requestCode);
				return true;
			}
		};
		try {
			activity.onActivityResult(10001, MainActivity.RESULT_OK, null);
		} finally {
			WelvaVia.U = billing;
		}
		assertEquals(List.of(10001), codes);
	}

	@Test
	public void logsInWithTheGivenUser() {
		JNI.getInstance().authorizeUser("player", "secret");
		// The user is saved and the login logged only after the main looper runs the queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("player", Preferences.getId());
		assertEquals("secret", Preferences.getKey());
		assertTrue(engine().contains("successLogin player"));
	}

	@Test
	public void connectsAndRegistersTheFacebookAccountOnlyWhereTheDeviceHasOne() {
		JNI.getInstance().makeFBConnection();
		JNI.getInstance().registerUser();
		shadowOf(Looper.getMainLooper()).idle();
		// Without an account of the expected type, neither request may log in or register anyone.
		assertTrue(engine().stream().noneMatch(l -> l.startsWith("successLogin") || l.startsWith("registerUserSucceded")));

		// With one account, the connection logs in as the account name, and registration passes
		// that name twice.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("me@mail.test", "com.facebook.auth.login"));
		JNI.getInstance().makeFBConnection();
		JNI.getInstance().registerUser();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engine().containsAll(List.of("successLogin me@mail.test", "registerUserSucceded me@mail.test me@mail.test")));
		assertEquals("me@mail.test", Preferences.getId());
	}

	@Test
	public void sharesTheFormattedResults() {
		// The expected text is caption, newline, then the template filled with the level, place
		// and time.
		JNI.getInstance().shareFacebookLC(3, "Mars", 12.5f, "Dodge", "New record", "Level %%d on %%s in %%.1f s");
		shadowOf(Looper.getMainLooper()).idle();
		Intent level = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, level.getAction());
		assertEquals("com.facebook.katana", level.getPackage());
		assertEquals("Dodge", level.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("New record\nLevel 3 on Mars in 12.5 s", level.getStringExtra(Intent.EXTRA_TEXT));
		JNI.getInstance().shareFacebookSurvival("Venus", 40f, "Dodge", "Survived", "%%s: %%.0f s");
		shadowOf(Looper.getMainLooper()).idle();
		// The second share is read from the next started intent, so each share starts exactly one
		// activity.
		assertEquals("Survived\nVenus: 40 s", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitsTheGame() {
		// Finishing shows without idling the looper, and ClearAll is logged along with it.
		assertFalse(activity.isFinishing());
		JNI.getInstance().exitTheApp();
		assertTrue(activity.isFinishing());
		assertTrue(engine().contains("ClearAll"));
	}
}
