/*
 * Drives the file chooser under Robolectric in a temporary folder. The first test starts from a
 * given file's URI, taps into a subfolder, then taps a file so the chooser finishes with that
 * file's URI as its result. The second checks the fallback to external storage when no URI is
 * given.
 */
package fr.belrebex.scroll_words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The file chooser, as the list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChooseActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the adapter's item text, which is the name the row displays.
	 */
	private static String row(FileChooseActivity aChooser, int anIndex) {
		return aChooser.getListAdapter().getItem(anIndex).toString();
	}

	@Test
	public void listsTheChosenFilesFolderEntersAFolderAndReturnsAFile() throws Exception {
		File chosen = folder.newFile("a.txt");
		File inner = new File(folder.newFolder("sub"), "b.txt");
		inner.createNewFile();
		FileChooseActivity chooser = Robolectric.buildActivity(FileChooseActivity.class,
				new Intent().setData(Uri.fromFile(chosen))).setup().get();
		assertEquals(2, chooser.getListAdapter().getCount());
		assertEquals("a.txt", row(chooser, 0));
		// Rows are sorted by name, and folders are marked by a trailing slash.
		assertEquals("sub/", row(chooser, 1));

		// Row 1 is the folder, so the chooser stays open and relists with that folder's content.
		chooser.getListView().performItemClick(null, 1, 1);
		assertFalse(chooser.isFinishing());
		assertEquals("b.txt", row(chooser, 0));

		// Tapping a plain file ends the chooser with that file's URI as its result.
		chooser.getListView().performItemClick(null, 0, 0);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(Uri.fromFile(inner), shadowOf(chooser).getResultIntent().getData());
	}

	@Test
	public void startsInExternalStorageWithoutAFile() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// Robolectric's external storage folder may not exist yet, so it is created before the
		// file is placed in it.
		storage.mkdirs();
		new File(storage, "only.txt").createNewFile();
		FileChooseActivity chooser = Robolectric.buildActivity(FileChooseActivity.class).setup().get();
		assertEquals("only.txt", row(chooser, 0));
	}
}
