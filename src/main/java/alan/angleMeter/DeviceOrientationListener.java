/*
 * Copies each orientation reading, 0 to 359 degrees or -1 when unknown, into the activity's
 * orientation field for the next sensor update to use.
 */
package alan.angleMeter;

import android.content.Context;
import android.view.OrientationEventListener;

class DeviceOrientationListener extends OrientationEventListener {
	final LevelActivity activity;
	DeviceOrientationListener(LevelActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		activity.orientation = orientation;
	}
}
