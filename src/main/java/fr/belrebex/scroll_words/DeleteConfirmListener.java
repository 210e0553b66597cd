/*
 * Handles the delete confirmation's button by removing the entry at the list view's checked
 * position, so that position must still be the one the dialog named.
 */
package fr.belrebex.scroll_words;

import android.content.DialogInterface;

/**
 * Deletes the checked entry once the user confirms.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

	DeleteConfirmListener(UriListActivity anActivity) {
		activity = anActivity;
	}

	public void onClick(DialogInterface aDialog, int aWhich) {
		activity.deleteEntry(activity.listView.getCheckedItemPosition());
	}

	private final UriListActivity activity;
}
