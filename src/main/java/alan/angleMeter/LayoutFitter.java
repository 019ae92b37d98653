/*
 * Shrinks the positive top and bottom margins of the root layout's children on each layout pass
 * until the view tagged "lowest_movable" no longer extends below the top of the one tagged
 * "lowest_fixed", then requests another pass so the fit converges step by step. If overlap remains
 * but no margin is left to shrink, it hides the action bar, entering fullscreen immersive mode
 * first if the bar is shorter than the step.
 */
package alan.angleMeter;

import alan.angleMeter.free.R;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class LayoutFitter implements ViewTreeObserver.OnGlobalLayoutListener {
	final LevelActivity activity;
	LayoutFitter(LevelActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onGlobalLayout() {
		RelativeLayout layout = activity.findViewById(R.id.root);
		View fixedPoint = layout.findViewWithTag("lowest_fixed");
		View movedPoint = layout.findViewWithTag("lowest_movable");
		// A tenth of the overlap per pass, at least one pixel.
		double pixelsToMove = (movedPoint.getBottom() - fixedPoint.getTop()) / 10.0;
		if (pixelsToMove <= 0)
			return;
		if (pixelsToMove < 1)
			pixelsToMove = 1;
		int moved = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)child.getLayoutParams();
			if (params.topMargin > 0) {
				moved++;
				// The double step is truncated back to int, e.g. a margin of 30 less 2.5 becomes
				// 27.
				params.topMargin -= pixelsToMove;
			}
			if (params.bottomMargin > 0) {
				moved++;
				params.bottomMargin -= pixelsToMove;
			}
			if (moved > 0)
				child.setLayoutParams(params);
		}
		if (moved > 0)
			layout.requestLayout();
		else
			if (activity.getActionBar().isShowing()) {
				if (activity.getActionBar().getHeight() < pixelsToMove)
					layout.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				activity.getActionBar().hide();
			}
	}
}
