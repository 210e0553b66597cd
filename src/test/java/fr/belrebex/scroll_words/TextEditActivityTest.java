/*
 * Exercises the text editor under Robolectric, always with the purchased extra set. Once fields
 * are typed, Back does nothing until the activity is restarted. Done returns all the fields, with
 * title and subtitle upper-cased. Extras hide the title and rename the Done item, and Cancel
 * returns a cancelled result.
 */
package fr.belrebex.scroll_words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The text editor, as the list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {

	/**
	 * setup brings the editor to resumed; the controller is returned so a test can drive further
	 * lifecycle steps.
	 */
	private static ActivityController<TextEditActivity> start(Intent anIntent) {
		return Robolectric.buildActivity(TextEditActivity.class, anIntent).setup();
	}

	private static Intent paid() {
		// Every test uses a paid editor, so behaviour that depends on purchase is out of scope
		// here.
		return new Intent(RuntimeEnvironment.getApplication(), TextEditActivity.class)
				.putExtra(TextEditActivity.EXTRA_PURCHASED, true);
	}

	private static void type(Activity anActivity, int anId, String aText) {
		((EditText) anActivity.findViewById(anId)).setText(aText);
	}

	@Test
	public void editsBlockBackUntilRestartAndDoneReturnsTheFields() {
		TextEditActivity editor = start(paid()).get();
		type(editor, R.id.incipit, "Once");
		type(editor, R.id.title, "title");
		type(editor, R.id.episode, "II");
		type(editor, R.id.subtitle, "sub");
		type(editor, R.id.text, "Words");
		editor.onBackPressed();
		// Back is ignored after edits, so the activity keeps running.
		assertFalse(editor.isFinishing());

		editor.onOptionsItemSelected(new RoboMenuItem(R.id.done));
		assertTrue(editor.isFinishing());
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("Once", result.getStringExtra(TextEditActivity.EXTRA_INCIPIT));
		// Title and subtitle come back upper-cased, while incipit, episode and text keep their
		// case.
		assertEquals("TITLE", result.getStringExtra(TextEditActivity.EXTRA_TITLE));
		assertEquals("II", result.getStringExtra(TextEditActivity.EXTRA_EPISODE));
		assertEquals("SUB", result.getStringExtra(TextEditActivity.EXTRA_SUBTITLE));
		assertEquals("Words", result.getStringExtra(TextEditActivity.EXTRA_TEXT));

		ActivityController<TextEditActivity> other = start(paid());
		type(other.get(), R.id.text, "Changed");
		// A full stop and restart cycle lets Back finish the editor again despite the earlier
		// edit.
		other.pause().stop().restart().resume();
		other.get().onBackPressed();
		assertTrue(other.get().isFinishing());
	}

	@Test
	public void extrasHideTheTitleAndRelabelOk() {
		TextEditActivity editor = start(paid().putExtra(TextEditActivity.EXTRA_SHOW_TITLE, false)
				.putExtra(TextEditActivity.EXTRA_OK_BUTTON_LABEL, R.string.save)).get();
		assertEquals(View.GONE, editor.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.label_title).getVisibility());
		Menu menu = new RoboMenu(editor);
		editor.onCreateOptionsMenu(menu);
		// The options menu is built on a fake menu so the relabelled Done item can be read.
		assertEquals("Save", menu.findItem(R.id.done).getTitle().toString());

		editor.onOptionsItemSelected(new RoboMenuItem(R.id.cancel));
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}
}
