/*
 * Maps the Add dialog's item index to an action on the list activity. Item 0 starts the text
 * editor for a result, 1 shows the managed link dialog, 2 requests storage read permission, and 3
 * starts a content picker limited to images. The results arrive later, in the activity's result
 * and permission callbacks.
 */
package fr.belrebex.scroll_words;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

/**
 * Starts the addition of the entry type chosen in the Add dialog: text, link, file or image.
 */
class AddChoiceListener implements DialogInterface.OnClickListener {

	AddChoiceListener(UriListActivity anActivity) {
		activity = anActivity;
	}

	@SuppressWarnings("deprecation")
	public void onClick(DialogInterface aDialog, int aWhich) {
		switch (aWhich) {
		case 0:
			Intent text = new Intent(activity, TextEditActivity.class);
			text.putExtra(TextEditActivity.EXTRA_PURCHASED, activity.purchased);
			activity.startActivityForResult(text, UriListActivity.RequestCode.ADD_TEXT);
			// The editor has already been started when the toast shows, so unpaid users see the
			// purchase notice as the editor opens.
			if (!activity.purchased)
				TextEditActivity.showPurchaseToast(activity);
			break;
		case 1:
			activity.showDialog(UriListActivity.DIALOG_LINK);
			break;
		case 2:
			// onRequestPermissionsResult opens the chooser.
			ActivityCompat.requestPermissions(activity, new String[] { READ_EXTERNAL_STORAGE },
					activity.DIALOG_PERMISSION_ADD_CONTENT);
			break;
		case 3:
			Intent image = new Intent(Intent.ACTION_GET_CONTENT);
			image.setType("image/*");
			activity.startActivityForResult(image, UriListActivity.RequestCode.ADD_URI);
			break;
		default:
			break;
		}
	}

	private final UriListActivity activity;
}
