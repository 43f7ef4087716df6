/*
 * Keeps TutorialPage's buttons in step with the pager. On each page selection it hides the
 * previous button on the first page and shows it elsewhere. It labels the next button with lp_done
 * on the last page and lp_Next on the others. The scroll callbacks do nothing.
 */
package com.pelnobex.campusm.startup;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
    final TutorialPage page;

    TutorialPageChangeListener(TutorialPage tutorialPage) {
        this.page = tutorialPage;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int i) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int i) {
        TutorialPage tutorialPage = this.page;
        if (i == 0) {
            // There is no previous button on the first page.
            tutorialPage.prevView.setVisibility(View.GONE);
        } else {
            tutorialPage.prevView.setVisibility(View.VISIBLE);
        }
        // Example with 4 pages: selecting index 3 shows lp_done, and indices 0 to 2 show lp_Next.
        // pagerAdapter must be non-null here, since this listener has no null check.
        if (i == tutorialPage.pagerAdapter.getCount() - 1) {
            tutorialPage.nextView.setText(DataHelper.getDatabaseString(tutorialPage.getBaseContext(), R.string.lp_done));
        } else {
            tutorialPage.nextView.setText(DataHelper.getDatabaseString(tutorialPage.getBaseContext(), R.string.lp_Next));
        }
    }
}
