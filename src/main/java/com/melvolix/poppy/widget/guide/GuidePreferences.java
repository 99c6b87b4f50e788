/*
 * Stores a global open flag and one flag per guide key in a private preference file, all
 * defaulting to enabled. The enabled field mirrors the global flag and gates every per-key check.
 */
package com.melvolix.poppy.widget.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GuidePreferences {
	private SharedPreferences prefs;
	private Context context;
    public boolean enabled = false;

	public GuidePreferences(Context context){
		this.context = context;
		prefs = context.getSharedPreferences("user_guide", Context.MODE_PRIVATE);
        int version = prefs.getInt("guide_version", 0);

        enabled = prefs.getBoolean("is_guide_open", true);

        // Older stored state is wiped and the guide re-enabled
        if( version < 50 ){
            Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("is_guide_open", true);
            editor.putInt("guide_version", 50);
            editor.commit();
        }
	}

	public boolean isGuideEnabled(String key){
		return prefs.getBoolean(key, true) && enabled;
	}

	public void disableFor(String key){
		Editor editor = prefs.edit();
		editor.putBoolean(key, false);
		editor.commit();

		// getAll counts every stored key, including the open flag and the version. The guide as a
		// whole therefore switches off once exactly seven entries exist.
		if( prefs.getAll().size() == 7 ){
			disableGuide();
		}
	}

	public void enableGuide(){
		Editor editor = prefs.edit();
		editor.putBoolean("is_guide_open", true);

		// Writing version 0 when turning the guide back on makes the next construction see 0 < 50,
		// so it clears every per-key flag.
		if( !enabled ) {
			editor.putInt("guide_version", 0);
		}

		editor.commit();

        enabled = true;
	}

	public void disableGuide(){
		Editor editor = prefs.edit();
		editor.putBoolean("is_guide_open", false);
		editor.putInt("guide_version", 50);
		editor.commit();

        enabled = false;
	}
}
