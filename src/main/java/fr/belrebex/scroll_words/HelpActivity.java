/*
 * Shows the help page in a web view after filling the raw HTML template with the app's version
 * details.
 */
package fr.belrebex.scroll_words;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import fr.belrebex.lib.ByteUtils;
import fr.belrebex.lib.MediaUtils;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		WebView w = findViewById(R.id.web_view);
		w.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		try {
			int vCode = MediaUtils.getVersionCode(this);
			String vName = MediaUtils.getVersionName(this);
			// The template takes three format arguments in order: version name, version code, then
			// version name again. Any failure while reading or formatting is only logged, so
			// nothing is loaded into the view.
			String content = String.format(ByteUtils.readString(getResources()
					.openRawResource(R.raw.help), "UTF-8"),
					vName, vCode, vName);
			w.loadData(content,
					"text/html; charset=UTF-8",
					null);
		} catch (Exception e) {
			Log.e(HelpActivity.class.getSimpleName(), "", e);
		}
	}
}
