package com.leo.speedbooster;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen used below API 11: the cleaner and RAM check options that Checker reads, and
 * the language that MainUI and Mem apply.
 */
public class Preferences extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.xml.preferences is shared with Preferencet, so a key added there shows on both
        // screens.
        addPreferencesFromResource(R.xml.preferences);
    }
}
