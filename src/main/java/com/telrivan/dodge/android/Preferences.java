/*
 * Keeps a user id and key both in static fields and in the private "settings" shared preferences,
 * with an integer "License" entry in the same file. The string literal "settings" used by the
 * license methods equals SETTINGS, so every method touches one file. loadSettings must run before
 * getId and getKey return stored values; until then they return null.
 */
package com.telrivan.dodge.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	public static final String SETTINGS = "settings";
    public static final String USER_ID = "user_id";
    public static final String USER_KEY = "user_key";

    private static String id,key;
    
    private static void saveSettings(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ID, id);
        editor.putString(USER_KEY, key);
        // commit writes at once and returns a success flag, which is ignored here.
        editor.commit();
    }
    
    public static int checkLicense(Context context){
    	SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Returns 0 when no License entry has been written.
		int val = settings.getInt("License", 0);
        return val;

    }
    
    public static void saveLicense(Context context,boolean status){
    	SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	// true stores 8 and false stores 3; any other value comes only from defLicense or a
    	// missing key.
    	if(status)
		 editor.putInt("License", 8);
		else 
		 editor.putInt("License", 3);
    	editor.commit();
    }
    
    public static void defLicense(Context context){
    	SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
		editor.putInt("License", 0);
		editor.commit();
    }
    
    public static String getId() {
        return id;
    }
    
    public static String getKey() {
        return key;
    }

    public static void saveUserData(Context context, String Id, String Key) {
        Preferences.id = Id;
        Preferences.key = Key;
        // The static fields change before the write, so getId reflects the new value even if
        // commit fails.
        saveSettings(context);
    }

    public static void loadSettings(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    	// Counts every entry, License included, so a file holding only License takes the else
    	// branch and sets id and key to null.
    	int s = settings.getAll().size();
    	if(s == 0){
    		SharedPreferences.Editor editor = settings.edit();
    		editor.clear();
    		editor.commit();
         	id = null;
         	key = null;
         	// Writes License 0, so the file is no longer empty and the next load takes the else
         	// branch.
         	defLicense(context);
         }
    	else {
      	   Preferences.id = settings.getString(USER_ID, null);
      	   Preferences.key = settings.getString(USER_KEY, null);
        }
     }
}
