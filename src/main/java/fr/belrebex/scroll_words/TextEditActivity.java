package fr.belrebex.scroll_words;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import fr.belrebex.lib.MediaUtils;

/**
 * Activity for editing the contents of a text article.
 */
public class TextEditActivity extends AppCompatActivity {

	/** Key for the incipit, in the intent extras. */
	public static final String EXTRA_INCIPIT = TextEditActivity.class.getName() + ".extraIncipit";

	/** Key for the title to be displayed, in the intent extras. */
	public static final String EXTRA_TITLE = TextEditActivity.class.getName() + ".extraTitle";

	/** Key for the episode indication to be displayed, in the intent extras. */
	public static final String EXTRA_EPISODE = TextEditActivity.class.getName() + ".extraEpisode";

	/** Key for the subtitle to be displayed, in the intent extras. */
	public static final String EXTRA_SUBTITLE = TextEditActivity.class.getName() + ".extraSubtitle";

	/** Key for the text to be edited, in the intent extras. */
	public static final String EXTRA_TEXT = TextEditActivity.class.getName() + ".extraText";

	/** Key for the boolean indicating purchase state, in the intent extras. */
	public static final String EXTRA_PURCHASED = TextEditActivity.class.getName() + ".extraPurchased";

	/** Key for the boolean indicating whether title should be displayed, in the intent extras. */
	public static final String EXTRA_SHOW_TITLE = TextEditActivity.class.getName() + ".extraShowTitle";

	/** Key for a custom label for the ok button, in the intent extras. */
	public static final String EXTRA_OK_BUTTON_LABEL = TextEditActivity.class.getName() + ".extraOkButtonLabel";

	/**
	 * Fills the result intent according to the current state of the
	 * activity's contents and sets it as the activity result.
	 */
	private void buildResult() {
		Intent result = new Intent(Intent.ACTION_SEND);
		result.putExtra(EXTRA_INCIPIT, incipitView.getText().toString());
		// Title and subtitle are returned upper-cased. The title is lower-cased when loaded, so it
		// is edited in lower case and stored in upper case.
		result.putExtra(EXTRA_TITLE, titleView.getText().toString().toUpperCase());
		result.putExtra(EXTRA_EPISODE, episodeView.getText().toString());
		result.putExtra(EXTRA_SUBTITLE, subtitleView.getText().toString().toUpperCase());
		result.putExtra(EXTRA_TEXT, textView.getText().toString());
		setResult(RESULT_OK, result);
	}

	/*
	 * =================================================
	 * ACTIVITY LIFECYCLE =================================================
	 */

	/** When set, the back key is ignored. */
	boolean suppressBack;

	// Overriden to handle back suppression
	@Override
	public void onBackPressed() {
		if (!suppressBack)
			super.onBackPressed();
	}

	/** Finds the views and initializes them accordingly. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// UI prolog
		setContentView(R.layout.text_edit);
		incipitView = findViewById(R.id.incipit);
		titleView = findViewById(R.id.title);
		episodeView = findViewById(R.id.episode);
		subtitleView = findViewById(R.id.subtitle);
		textView = findViewById(R.id.text);

		// Title is not enabled if article was not purchased
		purchased = getIntent().getBooleanExtra(EXTRA_PURCHASED, false);
		titleView.setEnabled(purchased);
		if (purchased) {
			String title = getIntent().getStringExtra(EXTRA_TITLE);
			titleView.setText(title == null ? null : title.toLowerCase());
		} else {
			titleView.setText(getString(R.string.unpaid_title));
		}

		// Contents
		incipitView.setText(getIntent().getStringExtra(EXTRA_INCIPIT));
		episodeView.setText(getIntent().getStringExtra(EXTRA_EPISODE));
		subtitleView.setText(getIntent().getStringExtra(EXTRA_SUBTITLE));
		textView.setText(getIntent().getStringExtra(EXTRA_TEXT));

		// Font asset of the title
		titleView.setTypeface(Typeface.createFromAsset(getAssets(), "font/sf_distant_galaxy_outline.otf"));

		// Optional title
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The title is hidden only when the extra is explicitly false. A missing extra keeps
			// it shown.
			if (!extras.getBoolean(EXTRA_SHOW_TITLE, true)) {
				titleView.setVisibility(View.GONE);
				findViewById(R.id.label_title).setVisibility(View.GONE);
				findViewById(R.id.label_text).setVisibility(View.GONE);
			}

			// getInt gives 0 when the extra is absent. onCreateOptionsMenu reads 0 as keeping the
			// menu's own label.
			okLabelRes = extras.getInt(EXTRA_OK_BUTTON_LABEL);
		}

		// Text change listeners
		TextWatcher w = new EditWatcher(this);
		incipitView.addTextChangedListener(w);
		titleView.addTextChangedListener(w);
		episodeView.addTextChangedListener(w);
		subtitleView.addTextChangedListener(w);
		textView.addTextChangedListener(w);
		// Touching anywhere in the root focuses the main text and opens the keyboard. Returning
		// false lets the touch reach other handlers.
		findViewById(R.id.root).setOnTouchListener((v, me) -> {
			textView.requestFocus();
			InputMethodManager imm =
					(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
			return false;
		});
	}

	private int okLabelRes;

	/** Inflates the options menu and applies the custom ok label, if any. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit, menu);

		if (okLabelRes != 0)
			menu.findItem(R.id.done).setTitle(okLabelRes);

		return super.onCreateOptionsMenu(menu);
	}

	/** Manages events of the menu options. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

		case R.id.cancel:
			finish();
			break;

		case R.id.done:
			// The result must be set before finish. Cancel sets none, so the caller receives
			// RESULT_CANCELED.
			buildResult();
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/** Prepares option menu for display. */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/** Resets back suppression. */
	@Override
	protected void onStart() {
		super.onStart();
		// Back is honoured again every time the activity starts.
		suppressBack = false;
	}

	/*
	 * =================================================
	 * HELPERS AND CONSTANTS =================================================
	 */

	/**
	 * Show a toast encouraging the user to buy the full version of the
	 * application.
	 *
	 * @param aContext
	 *            The running activity.
	 */
	public static void showPurchaseToast(Activity aContext) {
		Toast toast = Toast.makeText(aContext, R.string.purchase_message, Toast.LENGTH_LONG);
		Rect windowRect = new Rect();
		MediaUtils.getWindowRect(aContext, windowRect);
		// The toast sits below the top by a quarter of the window height, e.g. 480 px for a 1920
		// px window.
		toast.setGravity(Gravity.TOP, 0, windowRect.height() / 4);
		toast.show();
	}

	/** Edit boxes of the activity. */
	private EditText incipitView, titleView, episodeView, subtitleView, textView;

	/** Flag indicating whether user bought the full version of the app. */
	private boolean purchased;
}
