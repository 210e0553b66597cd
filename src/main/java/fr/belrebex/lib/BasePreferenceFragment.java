/*
 * Hosts framework preferences inside a support-library fragment. onCreate makes a
 * PreferenceManager bound to the activity, addPreferencesFromResource inflates XML into the screen
 * it holds, and onCreateView binds that screen to a fresh ListView. A subclass must call
 * addPreferencesFromResource before the view is created, because onCreateView binds whatever
 * screen is held at that moment.
 */
package fr.belrebex.lib;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Support-library fragment showing framework preferences as a list, stored in the default
 * shared preferences.
 */
public class BasePreferenceFragment extends Fragment {

	/** First request code of the preferences' activities, as in the framework's fragment. */
	private static final int FIRST_REQUEST_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater anInflater, ViewGroup aContainer, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		preferenceScreen.bind(list);
		return list;
	}

	/** Inflates preferences and adds them to the screen. */
	public void addPreferencesFromResource(int aPreferencesResId) {
		// Passing the current screen as the root merges each further resource into it, so repeated
		// calls add preferences rather than replace them.
		preferenceScreen = preferenceManager.inflateFromResource(getActivity(), aPreferencesResId, preferenceScreen);
	}

	public PreferenceScreen getPreferenceScreen() {
		return preferenceScreen;
	}

	/** Finds a preference of the screen by its key. */
	public Preference findPreference(CharSequence aKey) {
		return preferenceScreen.findPreference(aKey);
	}

	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
}
