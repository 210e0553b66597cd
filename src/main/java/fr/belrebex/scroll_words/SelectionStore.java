/*
 * Reads and writes one int per key resource in the default shared preferences. The key string and
 * the preferences are resolved on every call, so nothing is cached between calls. Writes apply
 * asynchronously, but later reads already see the new value.
 */
package fr.belrebex.scroll_words;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Selected positions, stored in the default shared preferences under keys given as string
 * resources.
 */
class SelectionStore {

	SelectionStore(Context aContext) {
		context = aContext;
	}

	/** Returns the stored position, 0 when none is stored. */
	int getIndex(int aKeyRes) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(aKeyRes), 0);
	}

	void setIndex(int aKeyRes, int anIndex) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putInt(context.getString(aKeyRes), anIndex).apply();
	}

	private final Context context;
}
