/*
 * Implements the NativeCalls actions that JNI leaves abstract for a MainActivity host. Product
 * info is answered synchronously from a string resource. Sign-in, registration and sharing
 * requests are packed into a Bundle and posted to the activity's handler, so the work runs on the
 * handler's thread rather than the native caller's. Each Bundle carries one boolean flag naming
 * the action, plus its string arguments.
 */
package com.telrivan.dodge.android.jni;

import android.os.Bundle;
import android.os.Message;

import com.telrivan.dodge.android.MainActivity;
import com.telrivan.dodge.android.R;
import com.telrivan.dodge.android.core.LOG;

public class JNIAndroid extends JNI implements NativeCalls {
	/**
	 * The same Activity as hostActivity, typed as MainActivity to reach its handler and killMe.
	 */
	MainActivity activity;

	public JNIAndroid(MainActivity context) {
		super(context);
		activity = context;
	}

	@Override
	public void requestProductsInfo(String products) {
	    // The reply is always the whole price-list resource; the products argument does not affect
	    // it.
	    String price = hostActivity.getResources().getString(R.string.price_list);
	    JNI.getInstance().productsInfoInfoRecieved(price);
	}

	@Override
	public void authorizeUser(String id, String password) {

	    Message msg = new Message();
	    Bundle data = new Bundle();
	    data.putBoolean("auth", true);
	    data.putString("id", id);
	    // The handler receives the credentials under the keys "id" and "pas", alongside the "auth"
	    // flag.
	    data.putString("pas", password);
	    msg.setData(data);
	    activity.handler.sendMessage(msg);
	}

	@Override
	public void registerUser() {

	    Message msg = new Message();
	    Bundle data = new Bundle();
	    data.putBoolean("reg", true);
	    msg.setData(data);
	    activity.handler.sendMessage(msg);
	}

	@Override
	public void makeFBConnection() {
		LOG.d("makeFBConnection");
		    Message msg = new Message();
		    Bundle data = new Bundle();
		    data.putBoolean("makeFBConnection", true);
		    msg.setData(data);
		    activity.handler.sendMessage(msg);
		
	}

	@Override
	public void shareFacebookLC(int levelNumber, String planetName, float time, String subj, String caption, String desc) {
		// Unescapes "%%", then formats with the level number, planet name and time in that order.
		// For example, "Level %%d on %%s in %%.1f s" with 3, "Mars" and 12.34 gives "Level 3 on
		// Mars in 12.3 s".
		desc = String.format(desc.replace("%%", "%") , levelNumber, planetName, time);
		
		Message msg = new Message();
	    Bundle data = new Bundle();
	    data.putBoolean("shareFacebookLC", true);
	    data.putString("desc", desc);
	    data.putString("messageName", subj);
	    data.putString("messageCaption", caption);
	    msg.setData(data);
	    activity.handler.sendMessage(msg);
		
	}

	@Override
	public void shareFacebookSurvival(String planetName, float time, String subj, String caption, String desc) {
		// Same as the level share, but the template receives only the planet name and time.
		desc = String.format(desc.replace("%%", "%") , planetName, time);
		LOG.d("shareFacebookSurvival: "+desc);
		Message msg = new Message();
	    Bundle data = new Bundle();
	    data.putBoolean("shareFacebookSurvival", true);
	    data.putString("desc", desc);
	    data.putString("messageName", subj);
	    data.putString("messageCaption", caption);
	    msg.setData(data);
	    activity.handler.sendMessage(msg);
	}


	@Override
	public void exitTheApp() {
		activity.killMe();
	}
}
