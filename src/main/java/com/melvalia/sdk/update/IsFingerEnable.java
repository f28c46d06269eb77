/*
 * Stores a per-login flag in the private "tempData" preferences file, keyed by the login number,
 * with "1" for enabled and "0" for disabled; commit writes synchronously.
 */
package com.melvalia.sdk.update;

import android.content.Context;
import android.content.SharedPreferences;

public class IsFingerEnable {

	 public static void enable(String loginNo, Context context) {

		 SharedPreferences sp =context.getSharedPreferences("tempData",Context.MODE_PRIVATE);

	    	SharedPreferences.Editor editor=sp.edit();
	    	editor.putString(loginNo, "1");
	    	editor.commit();

	}
	 public static void disable(String loginNo, Context context) {

		 SharedPreferences sp =context.getSharedPreferences("tempData",Context.MODE_PRIVATE);

	    	SharedPreferences.Editor editor=sp.edit();
	    	editor.putString(loginNo, "0");
	    	editor.commit();
	}
	 
	 public static void clear(Context context) {

		 SharedPreferences sp =context.getSharedPreferences("tempData",Context.MODE_PRIVATE);

	    	SharedPreferences.Editor editor=sp.edit();
	    	// Removes every key in tempData, including any written by other code.
	    	editor.clear();
	    	editor.commit();
	    	
	}



}
