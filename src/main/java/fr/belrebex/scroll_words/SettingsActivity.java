/*
 * Hosts the preference screen in a fragment and keeps two summaries in step with stored values:
 * the maximum text length and the title of the chosen background. The fragment is added in
 * onCreate into a frame built in code. The activity listens for preference changes only between
 * onResume and onPause. Turning on SMS notification while READ_SMS or RECEIVE_SMS is denied
 * unchecks the box and requests the permissions, after a rationale dialog when one is needed.
 * onRequestPermissionsResult checks the box again once both SMS grants succeed.
 */
package fr.belrebex.scroll_words;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import fr.belrebex.lib.BasePreferenceFragment;
import fr.belrebex.lib.Platform;

/**
 * Activity for settings.
 */
public class SettingsActivity extends AppCompatActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Serves both as the rationale dialog id and as the permission request code, so the grant
	 * callback can recognise requests from either path.
	 */
	private static final int DIALOG_REQUEST_SMS_PERMISSION = 1;

	/*
	 * ================================================= PREFERENCE FRAGMENT SUBCLASS
	 * =================================================
	 */

	/**
	 * Application preferences displayed as a fragment of SettingsActivity.
	 */
	public static class PrefsFragment extends BasePreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			// No SMS notification on these tablets
			if (Platform.vendor == Platform.Vendor.Fuhu) {
				getPreferenceScreen().removePreference(
						findPreference(getString(R.string.key_notify_sms)));
			}

			// The background entry stores no value directly; clicking it opens UriListActivity.
			// The resource ids passed tell that list which types array, stored list key, default
			// list and index key to use.
			findPreference(getString(R.string.key_background_index))
			.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference aPreference) {
					Intent intent = new Intent(getActivity(), UriListActivity.class);
					intent.putExtra(UriListActivity.EXTRA_TYPES_ARRAY_RES, R.array.types_with_image);
					intent.putExtra(UriListActivity.EXTRA_LIST_SETTINGS_RES, R.string.key_background_list);
					intent.putExtra(UriListActivity.EXTRA_LIST_RESOURCE_RES, R.string.value_default_background_list);
					intent.putExtra(UriListActivity.EXTRA_INDEX_SETTINGS_RES, R.string.key_background_index);
					startActivity(intent);
					return false;
				}
			});
		}

	}

	/*
	 * =================================================
	 * ACTIVITY LIFECYCLE =================================================
	 */

	/** Builds the preference fragment. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// Contents
		FrameLayout v = new FrameLayout(this);
		// The frame needs an id because the fragment transaction below places the fragment into it
		// by that id.
		v.setId(R.id.frame_id);
		setContentView(v);

		// Preference fragment
		prefsFragment = new PrefsFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.frame_id, prefsFragment, null);
		transaction.commit();
	}

	/** Dialogs */
	@Override
	protected Dialog onCreateDialog(int anId) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		switch (anId) {
		case DIALOG_REQUEST_SMS_PERMISSION:
			dialogBuilder.setMessage(getString(R.string.permission_rationale_sms));
			// Pressing OK sends the same request that onSharedPreferenceChanged sends directly. In
			// both request sites the two SMS permissions sit at positions 0 and 1, which are the
			// positions the grant callback checks.
			dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) ->
			ActivityCompat.requestPermissions(SettingsActivity.this,
					new String[] { RECEIVE_SMS, READ_SMS, READ_CONTACTS },
					DIALOG_REQUEST_SMS_PERMISSION)
					);
			return dialogBuilder.create();
		default:
			return super.onCreateDialog(anId);
		}
	}

	/** Unregisters the shared preference change listener. */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no change callbacks arrive while the
		// activity is paused.
		prefsFragment.getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}

	/** Callback after showing an asynchronous permissions dialog. */
	@Override
	public void onRequestPermissionsResult(int aRequestCode, String[] somePermissions,
			int[] someGrantResults) {
		// The box is checked again only when three results came back and both SMS grants, at
		// positions 0 and 1, succeeded. A refused contacts permission at position 2 does not
		// matter.
		if (aRequestCode == DIALOG_REQUEST_SMS_PERMISSION
				&& someGrantResults.length == 3
				&& someGrantResults[0] == PackageManager.PERMISSION_GRANTED
				&& someGrantResults[1] == PackageManager.PERMISSION_GRANTED)
			((CheckBoxPreference) prefsFragment.findPreference(getString(R.string.key_notify_sms))).setChecked(true);
	}

	/**
	 * Registers the shared preference change listener.
	 * Updates the summary of preferences according to their current values.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		prefsFragment.getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
		// Summaries are rebuilt on every resume so they show values that changed while no listener
		// was registered.
		updateSummaries(prefsFragment.getPreferenceScreen().getSharedPreferences());
	}

	/*
	 * =================================================
	 * UI EVENTS HANDLING =================================================
	 */

	/** Updates preference summaries not handled by the preference fragment. */
	public void onSharedPreferenceChanged(SharedPreferences aPreferences,
			String aKey) {
		// Both summaries are refreshed on every change, whichever key changed.
		updateSummaries(aPreferences);
		// Reacts only when the SMS key was just switched on while either SMS permission is still
		// denied. The contacts permission is requested but never checked here.
		if (getString(R.string.key_notify_sms).equals(aKey)
				&& aPreferences.getBoolean(getString(R.string.key_notify_sms), false)
				&& (ContextCompat.checkSelfPermission(this, READ_SMS) == PackageManager.PERMISSION_DENIED
				|| ContextCompat.checkSelfPermission(this, RECEIVE_SMS) == PackageManager.PERMISSION_DENIED)) {
			((CheckBoxPreference) prefsFragment.findPreference(getString(R.string.key_notify_sms))).setChecked(false);
			// The box was unchecked first so it stays off unless the grant callback turns it back
			// on. That unchecking fires this listener again, but with false now stored the
			// condition fails and the listener does not loop. A rationale is shown only when the
			// platform asks for one; otherwise the request goes out at once.
			boolean needsExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, READ_SMS)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, RECEIVE_SMS);
			if (needsExplanation)
				showDialog(DIALOG_REQUEST_SMS_PERMISSION);
			else
				ActivityCompat.requestPermissions(SettingsActivity.this,
						new String[] { READ_SMS, RECEIVE_SMS, READ_CONTACTS },
						DIALOG_REQUEST_SMS_PERMISSION);
		}
	}

	private void updateSummaries(SharedPreferences aPreferences) {
		// The length is stored as a string, and a missing value shows an empty summary.
		prefsFragment.findPreference(getString(R.string.key_text_max_length)).setSummary(
				aPreferences.getString(getString(R.string.key_text_max_length), ""));
		EntryList entries =
				new EntryList(this,
						R.string.key_background_list,
						R.string.value_default_background_list);
		// When no index was ever stored this defaults to 0, so the first entry's title becomes the
		// summary.
		int index =
				PreferenceManager.getDefaultSharedPreferences(this)
				.getInt(getString(R.string.key_background_index), 0);
		prefsFragment.findPreference(getString(R.string.key_background_index)).setSummary(entries.getField(index, "title"));
	}

	/*
	 * =================================================
	 * FIELDS =================================================
	 */

	/** Preference fragment. */
	private PrefsFragment prefsFragment;

}
