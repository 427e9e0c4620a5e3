/*
 * Robolectric tests of the JNI bridge with a set-up MainActivity. The tests cover music, MP3
 * decoding, strings, vibration, links, analytics, game services and billing. Posted work runs only
 * when idle() drains the main looper. Effects are read from MediaPlayer shadows, started intents
 * and log lines under the engine, analytics and game-services tags.
 */
package com.telrivan.dodge.android.jni;

import static com.telrivan.dodge.android.MainActivityTest.engine;
import static com.telrivan.dodge.android.MainActivityTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.android.vending.billing.utils.IabHelper;
import com.telrivan.dodge.android.MainActivity;
import com.telrivan.dodge.android.R;
import com.telrivan.dodge.android.gplib.WelvaViaGP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JNITest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	JNI jni;

	@Before
	public void start() {
		// Every media source reports a 1000 ms length with no preparation delay, so players
		// prepare and seek within that range.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		jni = JNI.getInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsLoopsMovesAndReplacesTheMusic() {
		// Starting music only takes effect once the looper idles: it plays looping from 200 ms at
		// volume 0.25.
		jni.setMusic(200, "tone.mp3");
		idle();
		MediaPlayer first = JNI.music;
		assertTrue(first.isPlaying());
		assertTrue(first.isLooping());
		assertEquals(200, first.getCurrentPosition());
		assertEquals(0.25f, shadowOf(first).getLeftVolume(), 0.001f);
		jni.setMusicPosition(100);
		idle();
		assertEquals(100, first.getCurrentPosition());
		// The expected channel volume is a quarter of the argument: 2 gives 0.5.
		jni.setMusicVolume(2f);
		assertEquals(0.5f, shadowOf(first).getRightVolume(), 0.001f);

		// Replacing the track releases the old player (state END) and plays a new one.
		jni.setMusic(0, "tone.mp3");
		assertNotSame(first, JNI.music);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(JNI.music.isPlaying());
	}

	@Test
	public void keepsTheMusicAcrossAPauseAndARecreation() {
		// Clearing the static track name makes the re-created activity start with no player.
		JNI.fileName = null;
		controller.recreate();
		assertNull(JNI.music);

		jni.setMusic(300, "tone.mp3");
		idle();
		controller.pause();
		assertNull(JNI.music);
		// The engine may move or turn the music while no player exists.
		jni.setMusicPosition(100);
		jni.setMusicVolume(1f);
		controller.resume();
		idle();
		assertTrue(JNI.music.isPlaying());
		// After resume, playback restarts at 300, the position given with the track, not the 100
		// set while paused.
		assertEquals(300, JNI.music.getCurrentPosition());

		JNI.music.seekTo(400);
		idle();
		controller.recreate();
		idle();
		assertTrue(JNI.music.isPlaying());
		// The music plays on while the activity is re-created.
		assertTrue(JNI.music.getCurrentPosition() >= 400 && JNI.music.getCurrentPosition() < 500);
	}

	@Test
	public void decodesAnMp3AssetToPcm() {
		byte[] pcm = jni.decodeMP3("tone.mp3");
		// 0.25 s of 8 kHz mono, 16-bit, plus the encoder's tag frame, delay and padding: at most
		// four more frames of 576 samples.
		assertTrue(pcm.length >= 4000 && pcm.length <= 4000 + 4 * 576 * 2);
		// Samples are read as little-endian 16-bit values, the low byte masked and the high byte
		// shifted. A peak above 5000 rules out silent output.
		int loudest = 0;
		for (int i = 0; i < pcm.length; i += 2)
			loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
		assertTrue(loudest > 5000);
		// A missing asset gives an empty array, not null.
		assertEquals(0, jni.decodeMP3("no such.mp3").length);
	}

	@Test
	public void looksUpLocalizedStrings() {
		assertEquals("100% sure", jni.getLocalizedString("test percent:"));
		// An unknown key comes back unchanged.
		assertEquals("no such key", jni.getLocalizedString("no such key"));
	}

	@Test
	public void vibrates() {
		jni.vibrate();
		assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensLinks() {
		// Some links are sent to a given app package and address, while others open as given. A
		// page id goes into an app URI. Rating opens the store page for this package.
		jni.openURL("http://www.vk.com/dodge");
		Intent vk = nextStarted();
		assertEquals("com.vkontakte.android", vk.getPackage());
		assertEquals("http://vkontakte.ru/dodge", vk.getDataString());
		jni.openURL("http://example.test/a");
		assertEquals("http://example.test/a", nextStarted().getDataString());
		jni.openTWFunPage("http://twitter.test/dodge", "dodge");
		assertEquals("twitter://user?screen_name=dodge", nextStarted().getDataString());
		jni.openFBFunPage("http://facebook.test/dodge", "42");
		assertEquals("http://facebook.test/dodge", nextStarted().getDataString());
		jni.openUTFunPage("http://youtube.test/dodge", "dodge");
		assertEquals("com.google.android.youtube", nextStarted().getPackage());
		jni.rateTheGame();
		assertEquals("market://details?id=com.telrivan.dodge.android", nextStarted().getDataString());
	}

	@Test
	public void theLoveEventIsOver() {
		assertFalse(jni.isLoveEventActive());
	}

	@Test
	public void sendsAnalyticsEvents() {
		// The int form pairs keys and values by index. The string form reads alternating key and
		// value, so the odd "dangling" entry is dropped.
		jni.sendFlurryMessageInt("level", new String[] {"a", "b"}, new int[] {1, 2});
		jni.sendFlurryMessageString("shop", new String[] {"item", "shield", "dangling"});
		Map<String, String> error = new HashMap<String, String>();
		error.put("where", "menu");
		jni.sendFlurryError(error);
		assertEquals(List.of("level {a=1, b=2}", "shop {item=shield}", "error {where=menu}"), log("FlurryAgent"));
	}

	@Test
	public void reportsAchievementsAndScores() {
		jni.submitScore("survival", 42);
		// Both unlocks are acknowledged to the engine, but only the one at 100 lands in the
		// game-services set.
		jni.unlockAcvievment("first steps", 5);
		jni.unlockAcvievment("veteran", 100);
		jni.showGameCenter();
		assertTrue(engine().containsAll(List.of("achievementReportSucceeded first steps", "achievementReportSucceeded veteran")));
		assertEquals(List.of("achievements [veteran] scores {survival=42}"), log("GameCenter"));
	}

	@Test
	public void buysUnpaidAndPaid() {
		// Without payment the failure callback comes at once, with a null order id. paid is
		// static, so the finally clears it for other tests.
		jni.buyInapp("shield");
		assertTrue(engine().contains("puchaseFailCallback shield null"));
		IabHelper.paid = true;
		try {
			jni.buyInapp("shield");
			idle();
		} finally {
			IabHelper.paid = false;
		}
		// A paid purchase reports success with a numbered order id only after idling.
		assertTrue(engine().stream().anyMatch(l -> l.matches("puchaseSuccessCallback shield order\\.\\d+")));
	}

	@Test
	public void answersProductInfoWithThePriceList() {
		jni.requestProductsInfo("shield");
		assertTrue(engine().contains("productsInfoInfoRecieved " + activity.getString(R.string.price_list)));
	}

	@Test
	public void queriesTheInventoryForTheGivenIds() {
		// The true-flagged WelvaViaGP queries two ids and logs the count along with the inventory
		// listener's success line.
		new WelvaViaGP(activity, true).getSkusDetails(new ArrayList<String>(List.of("shield", "life")));
		idle();
		assertTrue(log("lookout").contains("cheak 2 ids"));
		assertTrue(log("In-AppQueryInventoryFinishedListener").contains("Query inventory was successful."));
	}
}
