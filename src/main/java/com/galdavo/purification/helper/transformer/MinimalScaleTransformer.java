/*
 * Page transformer that sets a page's horizontal scale to 0.999 on each call, whatever its
 * position; BasePageTransformer uses it as its default first step.
 */
package com.galdavo.purification.helper.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class MinimalScaleTransformer implements ViewPager.PageTransformer {
    public static final ViewPager.PageTransformer INSTANCE = new MinimalScaleTransformer();

    @Override
    public void transformPage(View page, float position) {
        page.setScaleX(0.999f);
    }
}
