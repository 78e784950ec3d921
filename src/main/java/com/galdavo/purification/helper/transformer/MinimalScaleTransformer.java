package com.galdavo.purification.helper.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class MinimalScaleTransformer implements ViewPager.g {
    public static final ViewPager.g INSTANCE = new MinimalScaleTransformer();

    @Override
    public void a(View page, float position) {
        // Applied to every page whatever its position. BasePageTransformer subclasses overwrite it
        // afterwards.
        page.setScaleX(0.999f);
    }
}
