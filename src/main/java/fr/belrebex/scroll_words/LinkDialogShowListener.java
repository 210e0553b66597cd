/*
 * Watches the link field of a dialog's view and sets the positive button's enabled state from the
 * field's length. It does this when the dialog shows and after every edit. The initial update in
 * onShow makes a dialog that reopens with text already in the field start enabled.
 */
package fr.belrebex.scroll_words;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Enables the link dialog's Save button only while the link field holds text.
 */
class LinkDialogShowListener implements DialogInterface.OnShowListener, TextWatcher {

	LinkDialogShowListener(UriListActivity anActivity, AlertDialog aDialog, View aView) {
		dialog = aDialog;
		link = aView.findViewById(R.id.link);
		link.addTextChangedListener(this);
	}

	public void onShow(DialogInterface aDialog) {
		updateSaveButton();
	}

	public void beforeTextChanged(CharSequence aText, int aStart, int aCount, int anAfter) {
	}

	public void onTextChanged(CharSequence aText, int aStart, int aBefore, int aCount) {
	}

	public void afterTextChanged(Editable aText) {
		updateSaveButton();
	}

	private void updateSaveButton() {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(link.length() > 0);
	}

	private final AlertDialog dialog;
	private final EditText link;
}
