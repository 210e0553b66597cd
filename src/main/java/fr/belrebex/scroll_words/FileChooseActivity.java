/*
 * Lets the user browse for a file. Clicking a directory keeps the browser's own handling, and
 * clicking a file ends the activity with that file.
 */
package fr.belrebex.scroll_words;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import fr.belrebex.lib.FileBrowserActivity;

import java.io.File;

public class FileChooseActivity extends FileBrowserActivity {

	@Override
	protected void onFileClicked(int anIndex, File aFile) {
		if (aFile.isDirectory())
			super.onFileClicked(anIndex, aFile);
		else {
			// The file's URI travels as the result intent's data, with no action set.
			setResult(Activity.RESULT_OK, new Intent(null, Uri.fromFile(aFile)));
			finish();
		}
	}

}
