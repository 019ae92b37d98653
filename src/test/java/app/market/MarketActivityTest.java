/*
 * Robolectric tests check that the two store buttons on LevelActivity start ACTION_VIEW intents
 * aimed at the Play Store package with market URLs, that a click does not close the activity when
 * no app can handle the intent, and that neither button starts anything when the Test Lab system
 * setting is "true".
 */
package app.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alan.angleMeter.LevelActivity;
import alan.angleMeter.free.R;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
	LevelActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
	}

	void assertOpens(int button, String url) {
		activity.findViewById(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("com.android.vending", intent.getPackage());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void storeButtonsOpenStorePages() {
		assertOpens(R.id.b_get_pro, "market://details?id=example.angleMeter.free");
		assertOpens(R.id.b_other_apps, "market://search?q=pub:Example+Developer");
		// Without the Play Store app
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.b_get_pro).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void nothingOpensOnTestLab() {
		// Sets the system setting that marks a run on Firebase Test Lab.
		Settings.System.putString(activity.getContentResolver(), "firebase.test.lab", "true");
		activity.findViewById(R.id.b_get_pro).performClick();
		activity.findViewById(R.id.b_other_apps).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
