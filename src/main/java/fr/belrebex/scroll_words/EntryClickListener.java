/*
 * Applies a tap on a list row. It stores the tapped position under the activity's index key and
 * plays the loaded tone once at full volume. It then redraws the rows so the highlight moves, and
 * refreshes the menu, whose items depend on the selection.
 */
package fr.belrebex.scroll_words;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes a tapped row the stored selection, with a tone.
 */
class EntryClickListener implements AdapterView.OnItemClickListener {

	EntryClickListener(UriListActivity anActivity) {
		activity = anActivity;
	}

	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long anId) {
		activity.selection.setIndex(activity.indexSettingsRes, aPosition);
		activity.soundPool.play(activity.soundId, 1, 1, 0, 0, 1);
		((UriListActivity.EntryAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
		activity.refreshMenu();
	}

	private final UriListActivity activity;
}
