/*
 * Shrinks pages as they move away from the centre of a ViewPager, down to 85% at one page width
 * off, pivoting on the edge nearest the centre page. It runs after the base class's delegate, and
 * each branch overwrites the horizontal scale that the delegate set.
 */
package com.galdavo.purification.helper.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ScalePageTransformer extends BasePageTransformer {

    private float minScale = .85f;

    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void applyTransform(View view, float position) {
        int w = view.getWidth();

        view.setPivotY(view.getHeight() / 2);
        view.setPivotX(w / 2);
        if (position < -1) {
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setPivotX(w);
        } else if (position <= 1) {
            if (position < 0) {
                // The scale is linear from 0.85 at position -1 to 1 at 0. At -0.5 the scale is
                // 0.925 and the pivot sits at 0.75 of the width; at -1 the pivot reaches the right
                // edge, matching the branch above.
                float scaleFactor = (1 + position) * (1 - minScale) + minScale;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(w * (0.5f + 0.5f * (-position)));
            } else {
                float scaleFactor = (1 - position) * (1 - minScale) + minScale;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(w * (0.5f * (1 - position)));
            }
        } else {
            view.setPivotX(0);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
