/*
 * Robolectric tests of Preferences against the real settings file. The class keeps the loaded user
 * in static fields, so loadSettings is called after each write to check what a fresh load sees.
 */
package com.telrivan.dodge.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences settings = context.getSharedPreferences(Preferences.SETTINGS, Context.MODE_PRIVATE);

	@Test
	public void aFirstRunWritesNoLicenseAndNoUser() {
		// A user is saved first and then the file is wiped. The test can then show that loading an
		// empty file resets the static id and key to null, not just leaves them unset.
		Preferences.saveUserData(context, "old", "old");
		settings.edit().clear().commit();
		Preferences.loadSettings(context);
		assertNull(Preferences.getId());
		assertNull(Preferences.getKey());
		// A first load must itself write a License entry.
		assertTrue(settings.contains("License"));
		assertEquals(0, Preferences.checkLicense(context));
	}

	@Test
	public void keepsTheUserAndTheLicenseAcrossLoads() {
		Preferences.saveUserData(context, "player", "secret");
		Preferences.saveLicense(context, true);
		Preferences.loadSettings(context);
		assertEquals("player", Preferences.getId());
		assertEquals("secret", Preferences.getKey());
		assertEquals(8, Preferences.checkLicense(context));
		// Saving the license as false after true must change what checkLicense returns on the next
		// load.
		Preferences.saveLicense(context, false);
		Preferences.loadSettings(context);
		assertEquals(3, Preferences.checkLicense(context));
	}
}
