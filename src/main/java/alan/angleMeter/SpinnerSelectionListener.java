/*
 * Passes the chosen spinner position to the activity as its smoothing mode and resets the smoothed
 * angles to the current raw ones, also when the selection is cleared.
 */
package alan.angleMeter;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final LevelActivity activity;
	SpinnerSelectionListener(LevelActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view
		, int position, long id) {
		activity.smoothMode = position;
		activity.resetSmoothed();
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		activity.resetSmoothed();
	}
}
