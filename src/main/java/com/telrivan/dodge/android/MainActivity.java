/*
 * Hosts the game and ties the platform to the native engine through JNI. onCreate loads saved
 * settings, gives JNI the asset manager, builds the billing object and the view, and hands a
 * re-creation Bundle to the engine. onPause and onResume stop and restart the accelerometer feed,
 * the view and the audio as a pair. Back presses go to the engine, and activity results go to
 * billing first. The handler runs on the main looper and turns Bundles into saved user data,
 * engine callbacks or share intents.
 */
package com.telrivan.dodge.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telrivan.dodge.android.core.LOG;
import com.telrivan.dodge.android.gplib.WelvaViaGP;
import com.telrivan.dodge.android.jni.JNI;
import com.welvavia.billing.WelvaVia;

public class MainActivity extends Activity {
	LookOutView view;
	SensorManager sensorManager;

	/**
	 * Each accelerometer reading goes straight to the engine as x, y, z from values[0..2]; the
	 * tests expect 1, 9.81, 0.5 to be logged as "SetGravityVector 1.00 9.81 0.50".
	 */
	SensorEventListener gravityListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			JNI.SetGravityVector(event.values[0], event.values[1], event.values[2]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.loadSettings(this);
		JNI.mgr = getAssets();
		// The instance isn't kept here; the tests expect WelvaVia.U to be a WelvaViaGP afterwards,
		// and onResume and onActivityResult reach billing only through that static.
		new WelvaViaGP(this, false);
		view = new LookOutView(this);
		setContentView(view);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The Bundle is non-null only on re-creation, so restoreState reads what saveState wrote
		// in onSaveInstanceState.
		if (savedInstanceState != null)
			JNI.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		JNI.saveState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering first means no gravity reading reaches the engine while paused; the tests
		// check that no listener is left.
		sensorManager.unregisterListener(gravityListener);
		view.onPause();
		JNI.pauseMusic();
		JNI.pauseSounds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		JNI.playMusic();
		JNI.continueSounds();
		WelvaVia.U.onResume();
		sensorManager.registerListener(gravityListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing sees each result first, and the platform gets only the results billing returns
		// false for.
		if (!WelvaVia.U.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity by itself; the game leaves only
		// through killMe.
		JNI.backButtonPressed();
	}

	public void killMe() {
		// Native state is cleared before finish().
		JNI.ClearAll();
		finish();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Keys are tested in order: auth, then reg or makeFBConnection, then the two share
			// flags. The first match wins, and a Bundle with none of them is ignored.
			if (data.getBoolean("auth")) {
				Preferences.saveUserData(MainActivity.this, data.getString("id"), data.getString("pas"));
				JNI.getInstance().successLogin(data.getString("id"));
			} else if (data.getBoolean("reg") || data.getBoolean("makeFBConnection")) {
				Account[] accounts = AccountManager.get(MainActivity.this).getAccountsByType("com.facebook.auth.login");
				// With no account of that type, nothing is saved and the engine gets no callback;
				// only a debug line is logged.
				if (accounts.length == 0) {
					LOG.d("no Facebook account on the device");
					return;
				}
				String name = accounts[0].name;
				// An account login stores the account name as the id, with a null password.
				Preferences.saveUserData(MainActivity.this, name, null);
				if (data.getBoolean("reg"))
					JNI.getInstance().registerUserSucceded(name, name);
				else
					JNI.getInstance().successLogin(name);
			} else if (data.getBoolean("shareFacebookLC") || data.getBoolean("shareFacebookSurvival")) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, data.getString("messageName"));
				// Subject and text come from the Bundle, with caption and desc joined by a
				// newline, e.g. "New record\nLevel 3 on Mars in 12.5 s".
				share.putExtra(Intent.EXTRA_TEXT, data.getString("messageCaption") + "\n" + data.getString("desc"));
				share.setPackage("com.facebook.katana");
				try {
					startActivity(share);
				} catch (ActivityNotFoundException e) {
					// If the named package can't take the intent, the same intent goes out with no
					// package, so any ACTION_SEND handler may take it.
					startActivity(share.setPackage(null));
				}
			}
		}
	};
}
