/*
 * Base activity giving subclasses typed view lookups and Play Store links, and loading a private
 * preferences file into a static field each time one is created. openStore turns a package name
 * into a details link for openMarket, which ignores a missing handler, so callers learn nothing
 * either way.
 */
package app.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

public class MarketActivity extends Activity {
	public static SharedPreferences prefs;

	public Button findButton(final int id) {
		return findViewById(id);
	}
	public void openStore(String appName) {
	    openMarket("market://details?id="+appName);
	}

	public boolean isTestLab(){
		// Any value other than exactly "true", including an absent setting, counts as not running
		// in Test Lab.
		return "true".equals(Settings.System.getString(getContentResolver(), "firebase.test.lab"));
	}
	public TextView findTextView(final int id) {
		return findViewById(id);
	}
	public void openMarket(String marketUrl) {
		// Never launch the store while running on Firebase Test Lab
		if (isTestLab())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		// Restricted to the Play Store app; if that app is absent, nothing opens.
		intent.setPackage("com.android.vending");

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("shared", MODE_PRIVATE);
	}
}
