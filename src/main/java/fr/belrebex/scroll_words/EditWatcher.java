/*
 * Marks the text editor as changed by setting its suppressBack field after any edit to a watched
 * field; this class only ever sets the flag and never clears it.
 */
package fr.belrebex.scroll_words;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Makes the editor ignore Back once a field has changed.
 */
class EditWatcher implements TextWatcher {

	EditWatcher(TextEditActivity anActivity) {
		activity = anActivity;
	}

	public void beforeTextChanged(CharSequence aText, int aStart, int aCount, int anAfter) {
	}

	public void onTextChanged(CharSequence aText, int aStart, int aBefore, int aCount) {
	}

	public void afterTextChanged(Editable aText) {
		activity.suppressBack = true;
	}

	private final TextEditActivity activity;
}
