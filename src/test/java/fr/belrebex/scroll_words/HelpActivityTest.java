/*
 * Starts the help activity and checks that the HTML loaded into its web view carries the version
 * name and version code from the manifest.
 */
package fr.belrebex.scroll_words;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The help page, from its launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpPageShowsTheManifestsVersion() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The shadow keeps the last data passed to loadData, so the page is read without rendering
		// it.
		String page = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadData().data;
		assertTrue(page, page.contains("Scroll Words 1.0</h1>"));
		assertTrue(page, page.contains("Build 1 of version 1.0."));
	}
}
