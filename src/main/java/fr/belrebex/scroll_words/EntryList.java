/*
 * Keeps a JSON array of user entries, loaded from one preference key, and a read-only sample array
 * from a string resource, addressed as one list. User entries occupy indexes 0 to getUserCount() -
 * 1 and the samples follow them. Each insert, replace or remove rewrites the whole user array to
 * the preference asynchronously.
 */
package fr.belrebex.scroll_words;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The entries of a list: the user's own, stored in the default shared preferences, followed by
 * the samples of a string resource. Both are JSON arrays of objects with the fields incipit,
 * title, episode, subtitle and uri.
 */
class EntryList {

	EntryList(Context aContext, int aListKeyRes, int aDefaultRes) {
		preferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		key = aContext.getString(aListKeyRes);
		try {
			// A missing key starts an empty user list; malformed JSON in either source aborts
			// construction.
			userEntries = new JSONArray(preferences.getString(key, "[]"));
			samples = new JSONArray(aContext.getString(aDefaultRes));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Number of entries, the user's and the samples. */
	int getCount() {
		return userEntries.length() + samples.length();
	}

	/** Number of the user's entries, which come first. */
	int getUserCount() {
		return userEntries.length();
	}

	/** Returns a field of an entry, or null when the entry has none. */
	String getField(int anIndex, String aName) {
		// Example: with 2 user entries, index 3 reads sample 1.
		JSONObject entry = anIndex < getUserCount()
				? userEntries.optJSONObject(anIndex)
				: samples.optJSONObject(anIndex - getUserCount());
		// isNull is true both for an absent field and for a JSON null, so either case gives null
		// rather than the text "null".
		return entry.isNull(aName) ? null : entry.optString(aName);
	}

	/** Inserts a user entry at the given position. */
	void insert(int anIndex, Map<String, String> someFields) {
		// The array is rebuilt through a list because inserting there shifts later entries up,
		// which JSONArray cannot do in place; anIndex may equal the user count to append.
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < userEntries.length(); i++)
			list.add(userEntries.opt(i));
		list.add(anIndex, new JSONObject(someFields));
		userEntries = new JSONArray(list);
		store();
	}

	/** Replaces the user entry at the given position. */
	void replace(int anIndex, Map<String, String> someFields) {
		try {
			userEntries.put(anIndex, new JSONObject(someFields));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		store();
	}

	/** Removes the user entry at the given position. */
	void remove(int anIndex) {
		userEntries.remove(anIndex);
		store();
	}

	private void store() {
		preferences.edit().putString(key, userEntries.toString()).apply();
	}

	private final SharedPreferences preferences;
	private final String key;
	private JSONArray userEntries;
	private final JSONArray samples;
}
