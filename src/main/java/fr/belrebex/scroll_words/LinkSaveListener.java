/*
 * On the positive button, reads the title and link fields from the dialog's view and passes them
 * as the subtitle and URI arguments, with the other fields null. The dialog id given at
 * construction decides between adding a new entry and updating the checked one.
 */
package fr.belrebex.scroll_words;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Saves the link dialog: a new entry for the Add dialog, else the checked entry updated. The
 * dialog's title goes to the subtitle field.
 */
class LinkSaveListener implements DialogInterface.OnClickListener {

	LinkSaveListener(UriListActivity anActivity, View aView, int aDialogId) {
		activity = anActivity;
		view = aView;
		dialogId = aDialogId;
	}

	public void onClick(DialogInterface aDialog, int aWhich) {
		String title = ((EditText) view.findViewById(R.id.title)).getText().toString();
		String link = ((EditText) view.findViewById(R.id.link)).getText().toString();
		if (dialogId == UriListActivity.DIALOG_LINK)
			activity.addEntry(null, null, null, title, link);
		else
			activity.updateEntry(null, null, null, title, link);
	}

	private final UriListActivity activity;
	private final View view;
	private final int dialogId;
}
