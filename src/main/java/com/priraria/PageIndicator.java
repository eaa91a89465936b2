/*
 * Pager indicator that listens for page changes, binds to a HackyViewPager, selects pages and
 * refreshes on data changes.
 */
package com.priraria;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(HackyViewPager view);

    void setViewPager(HackyViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
