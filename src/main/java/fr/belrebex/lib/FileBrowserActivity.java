/*
 * Lists one folder as a text list and moves into a subfolder when it is tapped. browse keeps the
 * files array and the adapter's row names in the same sorted order, so a row position indexes the
 * array directly. Subclasses override onFileClicked to act on plain files.
 */
package fr.belrebex.lib;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the files and folders of one folder: the folder of the file URI given as the intent's
 * data, else the external storage.
 */
public class FileBrowserActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		// For a file URI the listing starts in the file's parent folder, so the file itself is
		// among the rows.
		browse(data == null ? Environment.getExternalStorageDirectory() : new File(data.getPath()).getParentFile());
	}

	@Override
	protected void onListItemClick(ListView aList, View aView, int aPosition, long anId) {
		onFileClicked(aPosition, files[aPosition]);
	}

	/** Called on a tap: a folder is browsed into. */
	protected void onFileClicked(int anIndex, File aFile) {
		if (aFile.isDirectory())
			browse(aFile);
	}

	/** Lists a folder, sorted by name. */
	private void browse(File aFolder) {
		File[] content = aFolder.listFiles();
		// listFiles returns null for a missing or unreadable folder; the empty array then yields
		// an empty list instead of a crash in the sort.
		files = content == null ? new File[0] : content;
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName();
		setTitle(aFolder.getPath());
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}

	/** Files of the listed folder, in list order. */
	private File[] files;
}
