/*
 * Covers the settings screen under Robolectric. It checks the summaries shown on start, and
 * editing the text maximum length through its dialog. It checks the SMS checkbox, which requests
 * SMS and contacts permissions and ticks only when both SMS permissions are granted. It also
 * checks that the rationale dialog comes first when due, and that the SMS preference is absent on
 * the other vendor. Its static helpers open the screen, find a preference by key resource and tap
 * its row; other test classes reuse them.
 */
package fr.belrebex.scroll_words;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import fr.belrebex.lib.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen, the text maximum length and the SMS notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Starts the settings as the launcher does. */
	static SettingsActivity openSettings() {
		// setup runs create, start and resume, so the fragment and its list already exist on
		// return.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static Preference preference(SettingsActivity aSettings, int aKeyRes) {
		SettingsActivity.PrefsFragment fragment = (SettingsActivity.PrefsFragment)
				aSettings.getSupportFragmentManager().findFragmentById(R.id.frame_id);
		// Returns null when the key is absent from the screen, as it is on the other vendor.
		return fragment.findPreference(aSettings.getString(aKeyRes));
	}

	/** Taps the row of a preference on the settings screen. */
	static void tap(SettingsActivity aSettings, int aKeyRes) {
		// The fragment's view is the ListView it built, so rows can be matched by their items.
		ListView list = (ListView) aSettings.getSupportFragmentManager().findFragmentById(R.id.frame_id).getView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == preference(aSettings, aKeyRes))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static void assertRequested(SettingsActivity aSettings, String... somePermissions) {
		assertArrayEquals(somePermissions, shadowOf(aSettings).getLastRequestedPermission().requestedPermissions);
		// Request code 1 is the one the settings use for the SMS permissions, and the permission
		// results below pass it back.
		assertEquals(1, shadowOf(aSettings).getLastRequestedPermission().requestCode);
	}

	@Test
	public void settingsScreenShowsPreferencesWithSummaries() {
		SettingsActivity settings = openSettings();
		assertNotNull(settings.getSupportActionBar());
		assertEquals("Scroll the incoming SMS", preference(settings, R.string.key_notify_sms).getSummary());
		// 500 is the default length, shown as the summary.
		assertEquals("500", preference(settings, R.string.key_text_max_length).getSummary());
		// No selection stored: entry 0, the first sample.
		assertEquals("Night", preference(settings, R.string.key_background_index).getSummary());
	}

	@Test
	public void textMaxLengthIsStoredAndShownAtOnce() {
		SettingsActivity settings = openSettings();
		tap(settings, R.string.key_text_max_length);
		EditTextPreference length = (EditTextPreference) preference(settings, R.string.key_text_max_length);
		length.getEditText().setText("250");
		((AlertDialog) length.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, before the checks read the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("250", PreferenceManager.getDefaultSharedPreferences(settings).getString("text_max_length", null));
		assertEquals("250", length.getSummary());
	}

	@Test
	public void smsBoxAsksPermissionsAndTicksWhenBothGranted() {
		SettingsActivity settings = openSettings();
		CheckBoxPreference sms = (CheckBoxPreference) preference(settings, R.string.key_notify_sms);
		tap(settings, R.string.key_notify_sms);
		// The box stays unticked until the permission result arrives.
		assertFalse(sms.isChecked());
		assertRequested(settings, READ_SMS, RECEIVE_SMS, READ_CONTACTS);

		// Granting on the shadow makes later permission checks agree with the result passed below.
		shadowOf(settings.getApplication()).grantPermissions(READ_SMS, RECEIVE_SMS);
		settings.onRequestPermissionsResult(1, new String[] { READ_SMS, RECEIVE_SMS, READ_CONTACTS },
				new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED });
		assertTrue(sms.isChecked());
	}

	@Test
	public void smsRationaleComesFirstWhenDueAndItsOkAsks() {
		SettingsActivity settings = openSettings();
		shadowOf(settings.getPackageManager()).setShouldShowRequestPermissionRationale(RECEIVE_SMS, true);
		tap(settings, R.string.key_notify_sms);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.permission_rationale_sms), shadowOf(rationale).getMessage());
		// No request is made while the rationale is showing.
		assertNull(shadowOf(settings).getLastRequestedPermission());

		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the rationale shown first, the requested order starts with RECEIVE_SMS.
		assertRequested(settings, RECEIVE_SMS, READ_SMS, READ_CONTACTS);
	}

	@Test
	public void smsBoxStaysUntickedWithOneSmsPermission() {
		SettingsActivity settings = openSettings();
		shadowOf(settings.getApplication()).grantPermissions(READ_SMS);
		tap(settings, R.string.key_notify_sms);
		settings.onRequestPermissionsResult(1, new String[] { READ_SMS, RECEIVE_SMS, READ_CONTACTS },
				new int[] { PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED });
		assertFalse(((CheckBoxPreference) preference(settings, R.string.key_notify_sms)).isChecked());
	}

	@Test
	public void fuhuDeviceHasNoSmsPreference() {
		Platform.vendor = Platform.Vendor.Fuhu;
		try {
			SettingsActivity settings = openSettings();
			assertNull(preference(settings, R.string.key_notify_sms));
			assertNotNull(preference(settings, R.string.key_text_max_length));
		} finally {
			Platform.vendor = Platform.Vendor.Other;
		}
	}
}
