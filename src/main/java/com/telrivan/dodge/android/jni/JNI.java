/*
 * Bridges the native game library and Android. The static block loads the library; native methods
 * carry input, rendering, sound and store results into it; and the Java methods implement the
 * NativeCalls callbacks the library invokes. The constructor records the host Activity and itself
 * as the process-wide instance and registers with native code, so it must run before getInstance
 * or any method that uses hostActivity. Music playback is a single static MediaPlayer plus a saved
 * file name and position, shared by playNewMusic, pauseMusic, playMusic and the save/restore pair.
 * Store and social actions are left to subclasses.
 */
package com.telrivan.dodge.android.jni;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.telrivan.dodge.android.core.GameCenter;
import com.telrivan.dodge.android.core.LOG;
import com.welvavia.billing.WelvaVia;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public abstract class JNI implements NativeCalls {
	public static final String TAG = "lookout_java_JNI";

	static {
		// Runs at class initialisation, so the library is loaded before any native method below
		// can be called.
		System.loadLibrary("LookOut");
	}

	/**
	 * Static, so it holds the Activity of the most recently constructed instance; every intent and
	 * resource method depends on it.
	 */
	protected static Activity hostActivity;

	public static AssetManager mgr;

	/**
	 * Null whenever playback has been released; setMusicVol must not run in that state.
	 */
	protected static MediaPlayer music;

	private static JNI jni;

	public static native void init(int width, int height, int type,
	                               Context context);

	public static native void loadAM(AssetManager assetManager, String assetsPath);

	public static native void ClearAll();

	public static native void ClearGL();

	public static native void RestoreGL();

	public static native void backButtonPressed();

	public static native void TouchBegan(int x, int y);

	public static native void TouchBegan(int id, int x, int y);

	public static native void TouchMoved(int x, int y);

	public static native void TouchMoved(int id, int x, int y);

	public static native void TouchEnded(int x, int y);

	public static native void TouchEnded(int id, int x, int y);

	public static native void gfRender();

	public static native void gfRender(float delta);

	public static native void continueSounds();

	public static native void pauseSounds();

	public static native void SetGravityVector(float x, float y, float z);

	public static native void puchaseSuccessCallback(String idOfProduct);

	public static native void puchaseFailCallback(String idOfProduct);

	/**
	 * Instance overloads carrying the order id; the billing listeners call these through
	 * getInstance.
	 */
	public native void puchaseSuccessCallback(String idOfProduct, String id);

	public native void puchaseFailCallback(String idOfProduct, String id);

	public native void achievementReportSucceeded(String id);

	public native void achievementReportFailed(String id);

	public native void productsInfoInfoRecieved(String list);

	public JNI(Activity context) {
		hostActivity = context;
		// jni must be assigned first, because initNativeListener passes jni rather than this; both
		// registrations hand native code the same object.
		jni = this;
		jni.initNativeListener();
		makeNativeCall(this);
	}

	public static JNI getInstance() {
		return jni;
	}

	private native void makeNativeCall(NativeCalls listener);

	public void initNativeListener() {
		makeNativeCall(jni);
	}

	public void cancelAllLocalNotifications() {
		LOG.d(" cancelAllLocalNotifications");
	}

	public void scheduleLocalNotification(float delaySec, String textBody,
	                                      String alertAction, String soundName) {
		LOG.d("scheduleLocalNotification delaySec = "
				+ Float.toString(delaySec) + "; textBody = " + textBody
				+ "alertAction" + alertAction + "soundName = " + soundName);
	}

	public boolean isLoveEventActive() {
		// GregorianCalendar months are zero-based; the method returns true only while the current
		// time is before this fixed date.
		GregorianCalendar gd = new GregorianCalendar(2015, 2, 1);
		GregorianCalendar today = new GregorianCalendar();

		LOG.d("today.before(gd) = "+Boolean.toString(today.before(gd)));

		if (today.before(gd))
			return true;
		else
			return false;
	}

	@Override
	public String getLocalizedString(String key) {
		try {
			key = hostActivity
					.getResources()
					.getString(
							hostActivity
									.getResources()
									.getIdentifier(
											key.replace(' ', '_').replace(":",
													""),
											"string",
											hostActivity.getPackageName()))
					.replace("%%", "%");
		} catch (Exception e) {
			Log.e(TAG, "no key [" + key + "]");
		}
		return key;
	}

	@Override
	public void vibrate() {
		try {
			Vibrator vibrator = (Vibrator) hostActivity
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 1000 ms; any exception, including a missing service, is only logged.
			vibrator.vibrate(1000);
		} catch (Exception ex) {
			LOG.d("ex: " + ex.getMessage());
		}
	}

	@Override
	public void setMusic(int startPosition, String fileName) {
		playNewMusic(fileName, startPosition);
	}

	@Override
	public void setMusicPosition(int startPosition) {
		if (music != null)
			music.seekTo(startPosition);
	}

	/**
	 * Decodes MP3 frames into 16-bit little-endian PCM, stopping at end of stream or once startMs
	 * + maxMs of frame time has been read. Each sample is written low byte first, because write
	 * keeps only the low 8 bits, so 0x1234 becomes 0x34 then 0x12. With 26 ms frames and startMs
	 * 100, frames at 0, 26, 52 and 78 ms are dropped and output starts at 104 ms.
	 */
	public byte[] decode(InputStream inputStream, int startMs, int maxMs)
			throws IOException {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		Bitstream bitstream = new Bitstream(inputStream);
		Decoder decoder = new Decoder();
		try {
			Header header;
			for (float ms = 0; ms < startMs + maxMs && (header = bitstream.readFrame()) != null; ms += header.ms_per_frame()) {
				// Skipped frames are still decoded and closed, so the bitstream keeps advancing to
				// the next frame.
				SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				if (ms < startMs)
					continue;
				short[] samples = output.getBuffer();
				for (int i = 0; i < output.getBufferLength(); i++) {
					pcm.write(samples[i]);
					pcm.write(samples[i] >> 8);
				}
			}
		} catch (JavaLayerException e) {
			// Wraps decoder errors so that callers handle a single IOException type.
			throw new IOException(e);
		}
		return pcm.toByteArray();
	}

	public byte[] decodeMP3(String path) {
		LOG.d("decodeMP3: " + path);
		InputStream inputStream = null;
		try {
			inputStream = hostActivity.getAssets().open(path);
			try {
				// A 500000 ms limit decodes effectively the whole file from its start; any failure
				// on this path falls through to the empty array below.
				return decode(inputStream, 0, 500000);
			} catch (IOException e) {
				LOG.e("decodeMP3 er");
				e.printStackTrace();
			} finally {
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * File name and position outlive the player, so playMusic and saveState can recreate playback
	 * after pauseMusic releases it.
	 */
	static String fileName;
	static int posMusic;

	public static void playNewMusic(String MUSIC, int offset) {
		if (hostActivity != null) {
			// Recorded before opening the file, so a later playMusic retries this file even if
			// this attempt fails.
			fileName = MUSIC;
			try {
				// Stops and releases the old player first, so only one MediaPlayer exists at a
				// time.
				if (music != null) {
					if (music.isPlaying()) {
						music.stop();
					}
					music.release();
					music = null;
				}
				AssetFileDescriptor descriptor = hostActivity
						.getResources().getAssets().openFd(MUSIC);
				music = new MediaPlayer();
				// An asset inside the package is addressed by the descriptor's start offset and
				// length; the descriptor can be closed once the data source has been set.
				music.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				// Synchronous prepare must finish before seekTo, which takes milliseconds.
				music.prepare();
				music.seekTo(offset);
				music.setLooping(true);
				// Full volume becomes 0.25 per channel after the divide by four.
				setMusicVol(1.0f);

				music.start();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	public static void setMusicVol(float vol) {
		// Scales the 0..1 game volume by a quarter, so 0.8 becomes 0.2 per channel; unlike
		// setMusicVolume, it assumes music is not null.
		music.setVolume(vol / 4f, vol / 4f);
	}

	@Override
	public void setMusicVolume(float vol) {
		if (music != null)
			music.setVolume(vol / 4f, vol / 4f);
	}

	public static void playMusic() {
		try {
			// A paused but existing player resumes at posMusic. If no player exists, or music is
			// already playing, the else branch rebuilds the player from fileName at posMusic.
			if (music != null && !music.isPlaying()) {
				music.seekTo(posMusic);
				music.start();
			} else {
				if (fileName != null && !fileName.equals("")) {
					playNewMusic(fileName, posMusic);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void saveState(Bundle outState) {
		outState.putString("musicfileName", fileName);
		outState.putInt("musicpos", posMusic);
	}

	public static void restoreState(Bundle savedInstanceState) {
		// Missing keys give position 0 and a null name, in which case playMusic starts nothing
		// new.
		posMusic = savedInstanceState.getInt("musicpos");
		fileName = savedInstanceState.getString("musicfileName");
		playMusic();
	}

	public static void pauseMusic() {
		try {
			if (music != null && music.isPlaying()) {
				// Saves the position and releases the player. When nothing is playing, the
				// position resets to 0, so the next playMusic starts from the beginning.
				// Exceptions are swallowed.
				posMusic = music.getCurrentPosition();
				music.release();
				music = null;
			} else {
				posMusic = 0;
			}
		} catch (Exception x) {
		}
	}

	@Override
	public void openURL(String url) {
		LOG.d("open url = " + url);

		// Matching URLs are rewritten to an alternate host and offered first to that network's app
		// package; if that app is missing, ActivityNotFoundException falls back to any viewer.
		if (url.indexOf("vk.com") >= 0) {
			try {
				url = url.replace("www.vk.com", "vkontakte.ru");
				LOG.d("open url = " + url);
				Intent vkIntent = new Intent(Intent.ACTION_VIEW);
				vkIntent.setPackage("com.vkontakte.android");
				vkIntent.setData(Uri.parse(url));
				hostActivity.startActivity(vkIntent);
			} catch (ActivityNotFoundException anfe) {
				Intent vkIntent = new Intent(Intent.ACTION_VIEW);
				vkIntent.setData(Uri.parse(url));
				hostActivity.startActivity(vkIntent);
			}
		} else {
			hostActivity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void openTWFunPage(String url, String pageID) {
		LOG.d("openTWFunPage url = " + url + "; " + pageID);
		Intent intent = null;
		try {
			// Tries the app URI scheme built from pageID; any exception falls back to the web url.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="
					+ pageID));
			hostActivity.startActivity(intent);
		} catch (Exception e) {
			hostActivity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void openFBFunPage(String url, String pageID) {
		LOG.d("openFBFunPage url = " + url + "; " + pageID);
		try {
			// getPackageInfo throws when the package is absent, which sends control to the web
			// fallback.
			hostActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + pageID)));
		} catch (Exception e) {
			hostActivity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void openUTFunPage(String url, String pageID) {
		LOG.d("openUTFunPage url = " + url + "; " + pageID);
		try {
			Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
			youtubeIntent.setPackage("com.google.android.youtube");
			youtubeIntent.setData(Uri.parse(url));
			hostActivity.startActivity(youtubeIntent);
		} catch (ActivityNotFoundException anfe) {
			Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
			youtubeIntent.setData(Uri.parse(url));
			hostActivity.startActivity(youtubeIntent);
		}
	}

	public void rateTheGame() {
		LOG.d("rateTheGame");
		try {
			// The market scheme needs a store app; without one, the web store page for the same
			// package id opens.
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + hostActivity.getPackageName())));
		} catch (android.content.ActivityNotFoundException anfe) {
			hostActivity.startActivity(
					new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + hostActivity.getPackageName())));

		}
	}

	@Override
	public void sendFlurryMessageInt(String name, String[] keys, int[] vals) {
		Map<String, String> myMap = new HashMap<String, String>();
		// Pairs keys[i] with vals[i]; vals must be at least as long as keys, and a repeated key
		// keeps its last value.
		for (int i = 0; i < keys.length; i++) {
			myMap.put(keys[i], Integer.toString(vals[i]));
		}

		FlurryAgent.logEvent(name, myMap);
	}

	public void sendFlurryError(Map<String, String> params) {
		FlurryAgent.logEvent("error", params);
	}

	@Override
	public void sendFlurryMessageString(String name, String[] keyvals) {
		Map<String, String> myMap = new HashMap<String, String>();
		String key = null;
		// Reads alternating key and value entries: {"a","1","b"} gives {a=1}, and a trailing
		// unpaired key is dropped.
		for (int i = 0; i < keyvals.length; i++) {
			if (key == null) {
				key = keyvals[i];
			} else {
				myMap.put(key, keyvals[i]);
				key = null;
			}
		}
		FlurryAgent.logEvent(name, myMap);
	}

	@Override
	public abstract void requestProductsInfo(String products);

	public abstract void authorizeUser(String login, String password);

	public abstract void registerUser();

	public abstract void makeFBConnection();

	public abstract void shareFacebookLC(int levelNumber, String planetName, float time, String subj, String caption, String desc);

	public abstract void shareFacebookSurvival(String planetName, float time, String subj, String caption, String desc);

	public abstract void exitTheApp();

	public native void registerUserSucceded(final String userId, final String email);

	public native void successLogin(String id);


	@Override
	public void buyInapp(String product)
	{
		LOG.d(TAG, "buyInapp " + product);
		WelvaVia.U.purchase(product);
	}

	public void showGameCenter() {
		LOG.d("showGameCenter");
		GameCenter.getInstance().showAllAchievments();
	}

	public void submitScore(String levelName, long time) {
		LOG.d("callSubmitScore " + levelName + " val = " + Long.toString(time));
		GameCenter.getInstance().submitScore(levelName,time);
	}

	public void unlockAcvievment(String id, long time) {
		LOG.d("callUnlockAcvievment " + id + " val = " + Long.toString(time));
		// Times of 100 or more unlock through GameCenter; below 100 (e.g. 99), success is reported
		// straight to native code without unlocking.
		if (time >= 100) 		GameCenter.getInstance().unlockAcvievment(id); else  getInstance().achievementReportSucceeded(id);
	}
}
