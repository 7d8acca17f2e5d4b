/*
 * Declares an indicator that follows a ViewPager's page changes and can be bound to one,
 * optionally at a start page.
 */
package in.brivatro.o3erp.npsteachers.AdaptersAndView;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
