/*
 * Base for ViewPager page transformers. transformPage first runs a delegate transformer, by
 * default the shared MinimalScaleTransformer instance, and then the subclass's applyTransform.
 * Anything the subclass sets on the same view property overrides what the delegate set.
 */
package com.galdavo.purification.helper.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    protected ViewPager.PageTransformer delegate;

    public BasePageTransformer() {
        this.delegate = MinimalScaleTransformer.INSTANCE;
    }

    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {
        // A subclass may set delegate to null to skip this first step and apply only its own
        // transform.
        if (null != this.delegate) {
            this.delegate.transformPage(view, position);
        }
        this.applyTransform(view, position);
    }

    protected abstract void applyTransform(View view, float position);
}
