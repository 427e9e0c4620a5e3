package com.telrivan.dodge.android.jni;

/** What the engine calls back on the Java side; JNI hands it over with makeNativeCall. */
public interface NativeCalls {
	String getLocalizedString(String key);

	void vibrate();

	void setMusic(int startPosition, String fileName);

	void setMusicPosition(int startPosition);

	void setMusicVolume(float vol);

	void openURL(String url);

	void openTWFunPage(String url, String pageID);

	void openFBFunPage(String url, String pageID);

	void openUTFunPage(String url, String pageID);

	void sendFlurryMessageInt(String name, String[] keys, int[] vals);

	void sendFlurryMessageString(String name, String[] keyvals);

	void requestProductsInfo(String products);

	void buyInapp(String product);
}
