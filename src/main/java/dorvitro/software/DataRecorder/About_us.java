/*
 * Shows a screen whose WebView displays an HTML page bundled in the app's assets folder.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class About_us extends Activity{
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_us);
		WebView about = (WebView)this.findViewById(R.id.AboutActivity_contentWeb);
		about.loadUrl("file:///android_asset/about us.htm");
	}
}
