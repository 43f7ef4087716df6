/*
 * Click handler for TutorialPage's navigation buttons. Mode 0 means next: it moves the pager one
 * page forward with animation, or calls finishTutorial with fromSettings on the last page. Any
 * other mode means previous: it moves back one page unless the pager is already on the first. Both
 * modes do nothing while pagerAdapter is null.
 */
package com.pelnobex.campusm.startup;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

final class TutorialNavClickListener implements View.OnClickListener {
    public final int mode;
    final TutorialPage page;

    public TutorialNavClickListener(TutorialPage tutorialPage, int i) {
        this.mode = i;
        this.page = tutorialPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        TutorialPage tutorialPage = this.page;
        switch (i) {
            case 0:
                if (tutorialPage.pagerAdapter != null) {
                    // Example with 3 pages: on items 0 and 1 it advances, and on item 2 (count -
                    // 1) it finishes the tutorial.
                    if (tutorialPage.viewPager.getCurrentItem() < tutorialPage.pagerAdapter.getCount() - 1) {
                        ViewPager viewPager = tutorialPage.viewPager;
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        return;
                    }
                    tutorialPage.finishTutorial(tutorialPage.fromSettings);
                    return;
                }
                return;
            default:
                // On item 0 the back press is ignored, so the index never drops below zero.
                if (tutorialPage.pagerAdapter != null && tutorialPage.viewPager.getCurrentItem() > 0) {
                    ViewPager viewPager2 = tutorialPage.viewPager;
                    viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1, true);
                    return;
                }
                return;
        }
    }
}
