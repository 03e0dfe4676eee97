package com.garrivik.file;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/** EditTextPreference that does nothing when clicked */
public class FilePreference extends EditTextPreference {

    public FilePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
     * Overriding onClick this way means the value can only be changed in code.
     */
    @Override
    protected void onClick() {
        // intentionally empty: no edit dialog is shown
    }
}
