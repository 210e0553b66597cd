package fr.belrebex.scroll_words;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.belrebex.lib.ByteUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user manage a list of text-based URIs (choice, edition,
 * deletion, creation, etc.).
 */
public class UriListActivity extends AppCompatActivity {

	/** Key for the purchase state, in the intent extras. */
	public static final String EXTRA_PURCHASED = "extraPurchased";

	/** Key for the array resource of the entry types, in the intent extras. */
	public static final String EXTRA_TYPES_ARRAY_RES = "extraTypesArray";

	/** Key for the settings key resource of the list, in the intent extras. */
	public static final String EXTRA_LIST_SETTINGS_RES = "extraListSettings";

	/** Key for the default value resource of the list, in the intent extras. */
	public static final String EXTRA_LIST_RESOURCE_RES = "extraListResources";

	/** Key for the settings key resource of the selected index, in the intent extras. */
	public static final String EXTRA_INDEX_SETTINGS_RES = "extraIndex";

	/** Builds a one-line description of an entry. */
	private static String describeEntry(EntryList aSet, int anIndex) {

		// Output joins title, episode and subtitle with an en dash, skipping null parts. For
		// example, title "A\nB", episode "II", subtitle "X" gives "A B – II – X".
		StringBuilder description = new StringBuilder();
		String title = aSet.getField(anIndex, "title");
		if (title != null)
			title = title.replace('\n', ' ');
		String episode = aSet.getField(anIndex, "episode");
		String subtitle = aSet.getField(anIndex, "subtitle");

		appendPart(description, title);
		appendPart(description, episode);
		// The subtitle is dropped when it equals the title after newlines are flattened.
		if (!ByteUtils.areEqual(subtitle, title))
			appendPart(description, subtitle);

		return description.toString();
	}

	private static void appendPart(StringBuilder aText, String aPart) {
		// Null parts add nothing. An empty string is still appended with its separator.
		if (aPart == null)
			return;
		if (aText.length() > 0)
			aText.append(" \u2013 ");
		aText.append(aPart);
	}

	/** Refreshes the activity menu options. */
	final void refreshMenu() {
		invalidateOptionsMenu();
	}

	/** Called with a new entry or a modified one, after returning from an external activity. */
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// A cancelled result leaves the list unchanged. Any other result is expected to carry
		// data.
		if (aResultCode == RESULT_CANCELED)
			return;

		String incipit = aData.getStringExtra(TextEditActivity.EXTRA_INCIPIT);
		String title = aData.getStringExtra(TextEditActivity.EXTRA_TITLE);
		String episode = aData.getStringExtra(TextEditActivity.EXTRA_EPISODE);
		String subtitle = aData.getStringExtra(TextEditActivity.EXTRA_SUBTITLE);
		String text = aData.getStringExtra(TextEditActivity.EXTRA_TEXT);

		BufferedWriter w;
		try {

			// Add and create file
			if (aRequestCode == RequestCode.ADD_TEXT) {

				// New text files are named 1, 2, 3… using the first number with no existing file,
				// so gaps are filled.
				int i = 1;
				while (true) {

					// Find a free name for the file
					File f = new File(textDirectory, String.valueOf(i));
					if (f.exists()) {
						i++;
						continue;
					}

					// Write to the file
					w = new BufferedWriter(new FileWriter(f));
					try {
						w.write(text);
					} finally {
						w.close();
					}
					addEntry(incipit, title, episode, subtitle, "file://" + f.getAbsolutePath());
					break;
				}
				// Only ADD_TEXT returns early. The other codes are distinct, so exactly one branch
				// below runs.
				return;
			}

			// Modify contents of existing file
			if (aRequestCode == RequestCode.EDIT) {
				// This relies on the checked row still being the entry that was sent to the
				// editor.
				String uri = entries.getField(listView.getCheckedItemPosition(), "uri");
				// Dropping "file:" leaves "///data/…". java.io.File collapses the extra slashes
				// into the same absolute path.
				String file = uri.substring(5);
				w = new BufferedWriter(new FileWriter(file));
				try {
					w.write(text);
				} finally {
					w.close();
				}
				updateEntry(incipit, title, episode, subtitle, uri);
				((EntryAdapter) listView.getAdapter()).notifyDataSetChanged();
			}

			// Add the chosen file uri
			else if (aRequestCode == RequestCode.ADD_CONTENT) {
				Uri uri = aData.getData();
				addEntry(null, null, null, uri.getLastPathSegment(), uri.toString());
			}

			// Add the returned uri
			else if (aRequestCode == RequestCode.ADD_URI) {
				Uri uri = aData.getData();
				addEntry(null, null, null, uri.getLastPathSegment(), uri.toString());
			}

			// Modify uri string
			else if (aRequestCode == RequestCode.EDIT_URI) {
				Uri uri = aData.getData();
				updateEntry(null, null, null, uri.getLastPathSegment(), uri.toString());
			}

		} catch (IOException e) {

			// Write failures are rethrown unchecked and are not recovered here.
			throw new RuntimeException(e);

		}
	}

	/**
	 * Initializes the GUI.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// Input parameters
		Intent i = getIntent();

		purchased = i.getBooleanExtra(EXTRA_PURCHASED, false);

		typesArrayRes = i.getIntExtra(EXTRA_TYPES_ARRAY_RES, 0);
		int listRes = i.getIntExtra(EXTRA_LIST_SETTINGS_RES, 0);
		int valueRes = i.getIntExtra(EXTRA_LIST_RESOURCE_RES, 0);
		// A missing extra gives resource id 0.
		entries = new EntryList(this, listRes, valueRes);

		// The resource id of the settings key that every SelectionStore lookup uses.
		indexSettingsRes = i.getIntExtra(EXTRA_INDEX_SETTINGS_RES, 0);

		// Text directory
		textDirectory = new File(getFilesDir(), "text");
		// The mkdir result is ignored; an existing directory is fine.
		textDirectory.mkdir();

		// Contents
		setContentView(R.layout.uri_list);

		selection = new SelectionStore(this);

		// One simultaneous music stream, default quality.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.sound_sampleswap_ufo_tone, 1);

		// Entry list
		listView = findViewById(R.id.list);
		listView.setAdapter(new EntryAdapter(this, entries));
		int selectedIndex = selection.getIndex(indexSettingsRes);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(selectedIndex, true);
		listView.setSelection(selectedIndex);
		listView.setOnItemClickListener(new EntryClickListener(this));

		refreshMenu();
	}

	/** Releases the sound pool. */
	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	/** Dialogs: URI input */
	@Override
	protected Dialog onCreateDialog(int anId) {
		switch (anId) {

		case DIALOG_ADD:
			AlertDialog.Builder addBuilder = new AlertDialog.Builder(this);
			addBuilder.setTitle(R.string.add);
			addBuilder.setItems(typesArrayRes, new AddChoiceListener(this));
			addBuilder.setNegativeButton(R.string.cancel, null);
			return addBuilder.create();

		case DIALOG_LINK:
		case DIALOG_URI:
			return createLinkDialog(anId);

		case DIALOG_DELETE:
			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder.setMessage(getString(R.string.delete));
			deleteBuilder.setNegativeButton(R.string.cancel, null);
			deleteBuilder.setPositiveButton(
					android.R.string.ok,
					new DeleteConfirmListener(this));
			return deleteBuilder.create();

		default:
			return super.onCreateDialog(anId);
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private Dialog createLinkDialog(int anId) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		if (anId == DIALOG_LINK)
			dialogBuilder.setTitle(R.string.add);
		else if (anId == DIALOG_URI)
			dialogBuilder.setTitle(R.string.edit);
		View view = View.inflate(this, R.layout.link_edit, null);
		dialogBuilder.setView(view);
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.setPositiveButton(R.string.save,
				new LinkSaveListener(this, view, anId));
		AlertDialog alert = dialogBuilder.create();
		// OnShowListener exists only from API 8 (Froyo) onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			alert.setOnShowListener(
					new LinkDialogShowListener(this, alert, view));
		}
		return alert;
	}

	/** Options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/** Callback on menu option selection. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

		case R.id.add:
			showDialog(DIALOG_ADD);
			return true;

		case R.id.edit:
			editSelected();
			return true;

		case R.id.delete:
			showDialog(DIALOG_DELETE);
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/** Prepare dialog for display. */
	@Override
	protected void onPrepareDialog(int id, Dialog aDialog) {
		// showDialog reuses dialogs, so per-show contents go here. The link dialog is cleared, and
		// the URI dialog is filled from the checked entry.
		if (DIALOG_LINK == id) {
			EditText title = aDialog.findViewById(R.id.title);
			EditText uri = aDialog.findViewById(R.id.link);
			title.setText("");
			uri.setText("");
		} else if (DIALOG_URI == id) {
			EditText title = aDialog.findViewById(R.id.title);
			EditText uri = aDialog.findViewById(R.id.link);
			title.setText(entries.getField(listView.getCheckedItemPosition(), "subtitle"));
			uri.setText(entries.getField(listView.getCheckedItemPosition(), "uri"));
		} else if (DIALOG_DELETE == id) {
			int n = listView.getCheckedItemPosition();
			String message = getString(R.string.delete) + " : " + describeEntry(entries, n);
			((AlertDialog) aDialog).setMessage(message);
		}
	}

	/** Menu state. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// User entries occupy positions below getUserCount and samples follow them. Only user
		// entries can be edited or deleted; nothing checked (-1) is no selection.
		int checked = listView.getCheckedItemPosition();
		boolean isItemSelected = checked >= 0 && checked < entries.getUserCount();
		menu.findItem(R.id.edit).setEnabled(isItemSelected);
		menu.findItem(R.id.delete).setEnabled(isItemSelected);
		return super.onPrepareOptionsMenu(menu);
	}

	/** Callback after showing an asynchronous permissions dialog. */
	@Override
	public void onRequestPermissionsResult(int aRequestCode, String[] somePermissions,
			int[] someGrantResults) {
		super.onRequestPermissionsResult(aRequestCode, somePermissions, someGrantResults);
		switch (aRequestCode) {
		// The chooser opens whatever the grant results are.
		case DIALOG_PERMISSION_ADD_CONTENT:
			Intent i = new Intent(this, FileChooseActivity.class);
			startActivityForResult(i, RequestCode.ADD_CONTENT);
		}
	}

	/**
	 * Adapts text entries for use in a list view.
	 */
	class EntryAdapter extends BaseAdapter {

		public EntryAdapter(Context aContext, EntryList aSet) {
			context = aContext;
			entries = aSet;
			fileUriPrefix = "file://" + context.getFilesDir();
		}

		public int getCount() {
			return entries.getCount();
		}

		public Object getItem(int index) {
			return entries.getField(index, "uri");
		}

		public long getItemId(int index) {
			return index;
		}

		/** Returns a view of an entry. */
		public View getView(int index, View aConvertView, ViewGroup aParent) {

			if (aConvertView == null)
				aConvertView = View
				.inflate(context, android.R.layout.simple_list_item_2,
						null);

			TextView head = aConvertView.findViewById(android.R.id.text1);
			TextView body = aConvertView.findViewById(android.R.id.text2);
			head.setMaxLines(2);
			body.setMaxLines(3);

			String uri = entries.getField(index, "uri");

			head.setEllipsize(TextUtils.TruncateAt.END);
			body.setEllipsize(TextUtils.TruncateAt.END);

			head.setText(describeEntry(entries, index));
			head.setTextColor(Color.WHITE);

			// Empty body for the sample uri
			if (uri.startsWith("android.resource://" + getPackageName())) {
				body.setText("");
			}

			// Only get body from the file for the current selection
			else if (index >= entries.getUserCount()
					&& index != selection.getIndex(indexSettingsRes)) {
				body.setText("");
			} else {
				body.setText(readContent(uri));
			}

			if (uri.startsWith(fileUriPrefix)) {
				body.setTextColor(getResources().getColor(R.color.text));
			} else {
				body.setTextColor(Color.LTGRAY);
			}

			// Backgrounds: blue for the selection, gray for samples, dark for user entries.
			if (index == selection.getIndex(indexSettingsRes))
				aConvertView.setBackgroundResource(R.drawable.gradient_blue);

			// Sample items
			else if (index >= entries.getUserCount()) {
				aConvertView.setBackgroundResource(R.drawable.gradient_gray);
			}

			// User items
			else {
				aConvertView.setBackgroundResource(R.drawable.gradient_dark);
			}

			return aConvertView;
		}

		private String readContent(String uri) {
			// Non-file URIs show the URI itself. File content is flattened to one line.
			if (!uri.startsWith(fileUriPrefix))
				return uri;
			try {
				return ByteUtils.readString(new FileInputStream(uri.substring(5)), null).replace('\n', ' ');
			} catch (IOException e) {
				Log.e(null, null, e);
				return e.getMessage();
			}
		}

		/** Context : the enclosing activity. */
		private Context context;
		private EntryList entries;
		private String fileUriPrefix;
	}

	/** Deletes the given entry. */
	final void deleteEntry(int anIndex) {
		entries.remove(anIndex);
		((EntryAdapter) listView.getAdapter()).notifyDataSetChanged();
		refreshMenu();
	}

	/** Update currently selected entry. */
	final void updateEntry(String incipit, String title, String episode, String subtitle, String uri) {
		Map<String, String> entryFields = new HashMap<>();
		entryFields.put("incipit", incipit);
		entryFields.put("title", title);
		entryFields.put("episode", episode);
		entryFields.put("subtitle", subtitle);
		entryFields.put("uri", uri);
		entries.replace(listView.getCheckedItemPosition(), entryFields);
		((EntryAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/*
	 * =================================================
	 * UI EVENTS HANDLING =================================================
	 */

	/** Adds a new entry in the list, at the selected position. */
	final void addEntry(String incipit, String title, String episode, String subtitle, String uri) {

		// The insertion point is the stored selection, clamped to 0…getUserCount so new entries
		// never land among samples. For example, with 3 user entries and selection 7, the entry
		// goes in at 3.
		int insert = selection.getIndex(indexSettingsRes);
		if (insert < 0)
			insert = 0;
		else if (insert > entries.getUserCount())
			insert = entries.getUserCount();
		Map<String, String> entryFields = new HashMap<>();
		entryFields.put("incipit", incipit);
		entryFields.put("title", title);
		entryFields.put("episode", episode);
		entryFields.put("subtitle", subtitle);
		entryFields.put("uri", uri);
		entries.insert(insert, entryFields);
		listView.setItemChecked(insert, true);
		// The new entry becomes the stored selection.
		selection.setIndex(indexSettingsRes, insert);
		((EntryAdapter) listView.getAdapter()).notifyDataSetChanged();
		listView.setSelection(insert);
		refreshMenu();
	}

	/** Called to edit an entry. */
	private void editSelected() {
		int idx = listView.getCheckedItemPosition();
		// Nothing is checked (-1) or the row is a sample, so there is nothing to edit.
		if (idx < 0 || idx >= entries.getUserCount())
			return;
		String uri = entries.getField(idx, "uri");
		// Files in the text directory open the editor, other file URIs open the chooser, and
		// anything else opens the link dialog.
		if (uri.startsWith("file://" + textDirectory.getAbsolutePath())) {
			StringWriter w = new StringWriter();
			try {
				FileReader reader = new FileReader(uri.substring(7));
				ByteUtils.copy(reader, w);
				reader.close();
			} catch (IOException e) {
				Log.e(null, null, e);
				// On a read error the editor receives a newline followed by the error message as
				// its text.
				w.write('\n');
				w.write(e.getMessage());
			}
			Intent intent =
					new Intent(this, TextEditActivity.class);
			intent.putExtra(TextEditActivity.EXTRA_PURCHASED, purchased);
			intent.putExtra(TextEditActivity.EXTRA_INCIPIT, entries.getField(idx, "incipit"));
			intent.putExtra(TextEditActivity.EXTRA_TITLE, entries.getField(idx, "title"));
			intent.putExtra(TextEditActivity.EXTRA_EPISODE, entries.getField(idx, "episode"));
			intent.putExtra(TextEditActivity.EXTRA_SUBTITLE, entries.getField(idx, "subtitle"));
			intent.putExtra(TextEditActivity.EXTRA_TEXT, w.toString());
			startActivityForResult(intent, RequestCode.EDIT);
			// The toast is shown after the editor has started.
			if (!purchased)
				TextEditActivity.showPurchaseToast(this);
		} else if (uri.startsWith("file:")) {
			Intent i = new Intent(this, FileChooseActivity.class);
			i.setData(Uri.parse(uri));
			startActivityForResult(i, RequestCode.EDIT_URI);
		} else {
			showDialog(DIALOG_URI);
		}
	}

	/** Dialog identifiers. */
	private static final int DIALOG_ADD = 1;
	static final int DIALOG_LINK = 2;
	private static final int DIALOG_URI = 3;
	private static final int DIALOG_DELETE = 4;

	/** Request codes of the started activities. */
	static final class RequestCode {
		/**
		 * onActivityResult dispatches on these values, so they must stay distinct.
		 */
		static final int ADD_CONTENT = 1;
		static final int ADD_URI = 2;
		static final int ADD_TEXT = 3;
		static final int EDIT_URI = 4;
		static final int EDIT = 5;
	}

	/** Identifier for the permissions request Uri Dialog. */
	final int DIALOG_PERMISSION_ADD_CONTENT = 6;

	ListView listView;

	EntryList entries;

	private File textDirectory;

	int typesArrayRes;

	boolean purchased;

	SelectionStore selection;
	int indexSettingsRes;
	SoundPool soundPool;
	int soundId;
}
