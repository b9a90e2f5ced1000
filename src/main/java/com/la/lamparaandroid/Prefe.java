/*
 * Shows a settings screen built from the preferences XML resource, stored in the default shared
 * preferences that MainActivity reads on resume.
 */
package com.la.lamparaandroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Prefe extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

	}
}
