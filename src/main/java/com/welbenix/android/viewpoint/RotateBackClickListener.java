/*
 * Click handler that turns the shared static ARView.headingOffset back one degree.
 */
package com.welbenix.android.viewpoint;

import android.view.View;

class RotateBackClickListener implements View.OnClickListener {
    final ViewPoint viewPoint;
    RotateBackClickListener(ViewPoint v) {
        viewPoint = v;
    }

    @Override
    public void onClick(View v) {
        // Steps back one degree per click. The % keeps the result strictly between -360 and 360.
        ARView.headingOffset -= 1.0;
        // Java's % keeps the sign: from -359.5 the step gives -360.5, and % 360 gives -0.5.
        ARView.headingOffset %= 360;
    }
}
