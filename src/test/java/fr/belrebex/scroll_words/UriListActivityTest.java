/*
 * Drives the background list activity under Robolectric, reaching it the way the app does: by
 * tapping the background preference in the settings and starting the intent that tap produced.
 * Tests seed the user entries and the selection in preferences first. They then check the rows,
 * the highlights, the stored selection and the menu's enabled items, and every add, edit and
 * delete path. Results from the editor, the file chooser and the image picker are fed back through
 * the shadow. The two samples always follow the user's entries.
 */
package fr.belrebex.scroll_words;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.File;
import java.nio.file.Files;

/**
 * The background list, opened from the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UriListActivityTest.ShadowManagedDialogs.class)
public class UriListActivityTest {

	/**
	 * Shows managed dialogs through Android's own code, which creates a dialog before it is
	 * prepared and prepares it at every show; Robolectric's does neither.
	 */
	@Implements(Activity.class)
	public static class ShadowManagedDialogs extends ShadowActivity {

		/**
		 * Robolectric fills this field with the activity being shadowed.
		 */
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected boolean showDialog(int anId, Bundle someArgs) {
			// The reflector calls Activity's own showDialog, bypassing the shadow, so
			// onCreateDialog and onPrepareDialog run as on a device and the dialogs' listeners get
			// attached.
			return Reflector.reflector(Android.class, activity).showDialog(anId, someArgs);
		}

		@ForType(Activity.class)
		interface Android {
			@Direct
			boolean showDialog(int anId, Bundle someArgs);
		}
	}

	private static final String SAMPLES = "android.resource://fr.belrebex.scroll_words/";

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Stores the user's entries, a JSON array, and the selection. */
	private static void store(String someEntries, int aSelection) {
		// commit finishes the write before the activity is built, so the list starts from these
		// entries and this selection.
		preferences().edit().putString("background_list", someEntries).putInt("background_index", aSelection).commit();
	}

	/** Opens the list from the settings' background preference; only a test passes purchased. */
	private static UriListActivity openList(boolean aPurchased) {
		SettingsActivity settings = SettingsActivityTest.openSettings();
		SettingsActivityTest.tap(settings, R.string.key_background_index);
		// The tap only records the started intent; the list activity is then built from that
		// intent.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		if (aPurchased)
			intent.putExtra(UriListActivity.EXTRA_PURCHASED, true);
		return Robolectric.buildActivity(UriListActivity.class, intent).setup().get();
	}

	private static View row(UriListActivity aList, int anIndex) {
		// Rows are built fresh from the adapter, so they reflect the current data and selection.
		return aList.listView.getAdapter().getView(anIndex, null, aList.listView);
	}

	private static String head(UriListActivity aList, int anIndex) {
		return ((TextView) row(aList, anIndex).findViewById(android.R.id.text1)).getText().toString();
	}

	private static int background(UriListActivity aList, int anIndex) {
		// Returns the drawable resource the row's background came from. This tells a selected row
		// (blue gradient) from an unselected user row (dark) or a sample (gray).
		return shadowOf(row(aList, anIndex).getBackground()).getCreatedFromResId();
	}

	private static void tapRow(UriListActivity aList, int anIndex) {
		// performItemClick reaches the list's item click listener, which stores the selection.
		aList.listView.performItemClick(row(aList, anIndex), anIndex, anIndex);
	}

	private static Menu menu(UriListActivity aList) {
		Menu menu = new RoboMenu(aList);
		aList.onCreateOptionsMenu(menu);
		// Prepare runs after create, so the enabled states reflect the current selection.
		aList.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Menu Add, then a type: 0 text, 1 link, 2 file, 3 image. */
	private static void add(UriListActivity aList, int aType) {
		aList.onOptionsItemSelected(new RoboMenuItem(R.id.add));
		// The latest dialog is the Add choice; clicking an item runs the same listener as tapping
		// that row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(aType);
	}

	private static void click(AlertDialog aDialog, int aButton) {
		aDialog.getButton(aButton).performClick();
		// AlertDialog delivers button clicks through its handler, so the listener runs only once
		// the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the editor that the list started, and hands its result back to the list. */
	private static void runEditor(UriListActivity aList, String aText, int aMenuItem) {
		// Takes the editor intent the list started for a result and runs a real editor on it. It
		// then hands the editor's result code and data back to the list, as onActivityResult would
		// receive them.
		Intent intent = shadowOf(aList).getNextStartedActivityForResult().intent;
		TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.text)).setText(aText);
		editor.onOptionsItemSelected(new RoboMenuItem(aMenuItem));
		ShadowActivity result = shadowOf(editor);
		shadowOf(aList).receiveResult(intent, result.getResultCode(), result.getResultIntent());
	}

	/** Hands a picked URI back to the list for the last activity it started. */
	private static void pick(UriListActivity aList, Uri aUri) {
		Intent request = shadowOf(aList).getNextStartedActivityForResult().intent;
		// The picked URI is returned as the result intent's data, with RESULT_OK.
		shadowOf(aList).receiveResult(request, Activity.RESULT_OK, new Intent(null, aUri));
	}

	private static String read(File aFile) throws Exception {
		return new String(Files.readAllBytes(aFile.toPath()), "UTF-8");
	}

	@Test
	public void listShowsUserEntriesThenSamplesWithTheSelectionBlue() {
		// One user entry comes before the two samples; selection 1 is the first sample.
		store("[{\"title\": \"Mine\", \"uri\": \"http://example.org/mine\"}]", 1);
		UriListActivity list = openList(false);
		assertEquals(3, list.listView.getCount());
		assertEquals(1, list.listView.getCheckedItemPosition());
		assertEquals("Mine", head(list, 0));
		assertEquals("Night", head(list, 1));
		assertEquals("Dawn", head(list, 2));
		// Only the checked row is blue; other user rows are dark and samples are gray.
		assertEquals(R.drawable.gradient_dark, background(list, 0));
		assertEquals(R.drawable.gradient_blue, background(list, 1));
		assertEquals(R.drawable.gradient_gray, background(list, 2));
		// The settings summary names the selected entry, read back through a freshly opened
		// settings screen.
		assertEquals("Night", SettingsActivityTest.preference(SettingsActivityTest.openSettings(),
				R.string.key_background_index).getSummary());
	}

	@Test
	public void tappedRowBecomesTheSelectionWithTone() {
		store("[{\"title\": \"Mine\", \"uri\": \"http://example.org/mine\"}]", 0);
		UriListActivity list = openList(false);
		// Edit is enabled while a user entry is selected.
		assertTrue(menu(list).findItem(R.id.edit).isEnabled());

		tapRow(list, 2);
		assertEquals(2, preferences().getInt("background_index", -1));
		assertTrue(shadowOf(list.soundPool).wasResourcePlayed(R.raw.sound_sampleswap_ufo_tone));
		assertEquals(R.drawable.gradient_blue, background(list, 2));
		// Samples can be neither edited nor deleted, so both items are disabled.
		assertFalse(menu(list).findItem(R.id.edit).isEnabled());
		assertFalse(menu(list).findItem(R.id.delete).isEnabled());
		assertEquals("Dawn", SettingsActivityTest.preference(SettingsActivityTest.openSettings(),
				R.string.key_background_index).getSummary());
	}

	@Test
	public void addTextWritesAFileAndSelectsTheEntry() throws Exception {
		UriListActivity list = openList(false);
		add(list, 0);
		// An unpaid add shows the purchase toast as the editor starts.
		assertEquals(list.getString(R.string.purchase_message), ShadowToast.getTextOfLatestToast());
		runEditor(list, "Hello", R.id.done);

		// The text is saved as a numbered file under the app's files folder, and the entry's URI
		// points at that file.
		File file = new File(list.getFilesDir(), "text/1");
		assertEquals("Hello", read(file));
		assertEquals(1, list.entries.getUserCount());
		assertEquals("file://" + file.getAbsolutePath(), list.entries.getField(0, "uri"));
		// Unpaid text entries get the unpaid title, upper-cased.
		assertEquals(list.getString(R.string.unpaid_title).toUpperCase(), list.entries.getField(0, "title"));
		assertEquals(0, list.listView.getCheckedItemPosition());
		// The row's second line shows the file's text.
		assertEquals("Hello", ((TextView) row(list, 0).findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void newTextTakesTheFirstFreeNameAndCancelAddsNothing() throws Exception {
		File texts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text");
		texts.mkdirs();
		// Files 1 and 3 already exist, so the first free name is 2.
		new File(texts, "1").createNewFile();
		new File(texts, "3").createNewFile();
		UriListActivity list = openList(false);
		add(list, 0);
		runEditor(list, "Ignored", R.id.cancel);
		// Cancelling the editor leaves the user list unchanged.
		assertEquals(0, list.entries.getUserCount());

		add(list, 0);
		runEditor(list, "Second", R.id.done);
		assertEquals("Second", read(new File(texts, "2")));
	}

	@Test
	public void addLinkSavesOnlyWithALink() {
		UriListActivity list = openList(false);
		add(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Save starts disabled while the link is empty.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((EditText) dialog.findViewById(R.id.title)).setText("Site");
		((EditText) dialog.findViewById(R.id.link)).setText("http://example.org/");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		// The dialog's title field is stored as the subtitle.
		assertEquals("Site", list.entries.getField(0, "subtitle"));
		assertEquals("http://example.org/", list.entries.getField(0, "uri"));
	}

	@Test
	public void newEntryGoesBeforeTheSamplesAndLasts() {
		// Selection 2 starts on a sample. A new user entry goes after the existing ones and before
		// the samples, and the selection then points at the new entry, 1.
		store("[{\"title\": \"Mine\", \"uri\": \"http://example.org/mine\"}]", 2);
		UriListActivity list = openList(false);
		add(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.link)).setText("http://example.org/new");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, preferences().getInt("background_index", -1));

		// Reopening reads the stored list back, which shows that the insertion persisted.
		UriListActivity reopened = openList(false);
		assertEquals(2, reopened.entries.getUserCount());
		assertEquals("http://example.org/new", reopened.entries.getField(1, "uri"));
		assertEquals(1, reopened.listView.getCheckedItemPosition());
	}

	@Test
	public void addFileAsksStorageThenAddsTheChosenFile() throws Exception {
		UriListActivity list = openList(false);
		add(list, 2);
		ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
		assertArrayEquals(new String[] { READ_EXTERNAL_STORAGE }, request.requestedPermissions);
		// Grant result 0 is PERMISSION_GRANTED; handing it back makes the list start the chooser.
		list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0 });

		// The chooser opens in external storage, so the file placed there becomes its row 0.
		File song = new File(Environment.getExternalStorageDirectory(), "song.txt");
		song.getParentFile().mkdirs();
		song.createNewFile();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		FileChooseActivity chooser = Robolectric.buildActivity(FileChooseActivity.class, intent).setup().get();
		chooser.getListView().performItemClick(null, 0, 0);
		// The chooser's own result is passed back as the list's result.
		shadowOf(list).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		// A chosen file's name becomes the subtitle.
		assertEquals("song.txt", list.entries.getField(0, "subtitle"));
		assertEquals(Uri.fromFile(song).toString(), list.entries.getField(0, "uri"));
	}

	@Test
	public void addImageAsksThePickerForImages() {
		UriListActivity list = openList(false);
		add(list, 3);
		// peek leaves the intent queued, so pick can take it next.
		Intent picker = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		pick(list, Uri.parse("content://media/external/images/media/5"));
		assertEquals("content://media/external/images/media/5", list.entries.getField(0, "uri"));
	}

	@Test
	public void editTextRewritesItsFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text/1");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "Old".getBytes("UTF-8"));
		// The stored upper-case title shows lower-cased in the editor and comes back upper-cased.
		store("[{\"title\": \"MY TITLE\", \"uri\": \"file://" + file.getAbsolutePath() + "\"}]", 0);
		UriListActivity list = openList(true);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
		// Edit passes the file's current text to the editor.
		assertEquals("Old", intent.getStringExtra(TextEditActivity.EXTRA_TEXT));
		TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
		assertEquals("my title", ((EditText) editor.findViewById(R.id.title)).getText().toString());

		runEditor(list, "New", R.id.done);
		// Done rewrites the same file rather than making a new one.
		assertEquals("New", read(file));
		assertEquals("MY TITLE", list.entries.getField(0, "title"));
	}

	@Test
	public void editReopensTheChooserForAFileAndTheDialogForALink() {
		store("[{\"subtitle\": \"a\", \"uri\": \"file:///sdcard/a\"}, {\"subtitle\": \"Site\", \"uri\": \"http://example.org/\"}]", 0);
		UriListActivity list = openList(false);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		// A file entry reopens the chooser at its current URI.
		assertEquals(Uri.parse("file:///sdcard/a"), shadowOf(list).peekNextStartedActivityForResult().intent.getData());
		pick(list, Uri.parse("file:///sdcard/b"));
		assertEquals("file:///sdcard/b", list.entries.getField(0, "uri"));

		// Tapping row 1 selects the link entry, so Edit acts on it.
		tapRow(list, 1);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText link = (EditText) dialog.findViewById(R.id.link);
		// The link dialog opens filled with the entry's current URI.
		assertEquals("http://example.org/", link.getText().toString());
		link.setText("http://example.org/other");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The subtitle is kept from the dialog's prefilled title field.
		assertEquals("Site", list.entries.getField(1, "subtitle"));
		assertEquals("http://example.org/other", list.entries.getField(1, "uri"));
	}

	@Test
	public void deleteNamesTheEntryThenRemovesIt() {
		store("[{\"title\": \"Mine\", \"episode\": \"II\", \"uri\": \"http://example.org/mine\"}]", 0);
		UriListActivity list = openList(false);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message joins the title and episode with the same separator as the row heads.
		assertEquals("Delete : Mine \u2013 II", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.entries.getUserCount());
		// Only the two samples remain.
		assertEquals(2, list.listView.getCount());
	}

	@Test
	public void rowHeadsJoinPartsSkipNullsAndDropARepeatedSubtitle() {
		store("[{\"title\": \"A\\nB\", \"episode\": \"II\", \"subtitle\": \"X\", \"uri\": \"u\"},"
				+ " {\"title\": \"A\\nB\", \"subtitle\": \"A B\", \"uri\": \"u\"}, {\"subtitle\": \"S\", \"uri\": \"u\"}]", 0);
		UriListActivity list = openList(false);
		// The title's newline becomes a space, and the parts are joined with a separator.
		assertEquals("A B \u2013 II \u2013 X", head(list, 0));
		// A subtitle equal to the joined title is dropped.
		assertEquals("A B", head(list, 1));
		// With no title, the subtitle alone forms the head.
		assertEquals("S", head(list, 2));
	}
}
