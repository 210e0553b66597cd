/*
 * Starts every launcher activity declared for this package under Robolectric and prints a text
 * dump of each. For the settings screen it prints each preference's title and summary; for the
 * help page it prints the page text with the tags stripped. It asserts nothing and is run by hand
 * to look at the screens' content.
 */
package fr.belrebex.scroll_words;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The start: plays Android's part, starting each launcher entry of the manifest, and prints what
 * each screen shows. Run it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The query resolves against the manifest, so a new launcher entry is started without
		// changing this code.
		List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(main, 0);
		for (ResolveInfo entry : entries) {
			Intent intent = new Intent(main).setClassName(context, entry.activityInfo.name);
			Object screen = Robolectric.buildActivity(Class.forName(entry.activityInfo.name)
					.asSubclass(android.app.Activity.class), intent).setup().get();
			System.out.println("=== " + entry.activityInfo.name);
			if (screen instanceof SettingsActivity) {
				Fragment fragment = ((SettingsActivity) screen).getSupportFragmentManager()
						.findFragmentById(R.id.frame_id);
				PreferenceScreen preferences = ((SettingsActivity.PrefsFragment) fragment).getPreferenceScreen();
				for (int i = 0; i < preferences.getPreferenceCount(); i++) {
					Preference preference = preferences.getPreference(i);
					System.out.println(preference.getTitle() + ": " + preference.getSummary());
				}
			} else if (screen instanceof HelpActivity) {
				WebView web = ((HelpActivity) screen).findViewById(R.id.web_view);
				// Tags are removed and runs of newlines collapse to one, so the page prints as
				// plain lines.
				System.out.println(Shadows.shadowOf(web).getLastLoadData().data
						.replaceAll("<[^>]*>", "").replaceAll("\n+", "\n").trim());
			}
		}
	}
}
