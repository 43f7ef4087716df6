/*
 * Keeps UnderMenu's two tab buttons in step with the pager. Page 0 gives the profiles button the
 * tab background and the touch-points button the generic one; any other page swaps the two. Scroll
 * callbacks do nothing.
 */
package com.pelnobex.campusm.fragment;

import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.keele.R;

final class UnderMenuPageListener implements ViewPager.OnPageChangeListener
{
	final UnderMenu menu;
	UnderMenuPageListener(UnderMenu um)
	{
		menu=um;
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
		
	}
	@Override
	public void onPageSelected(int i)
	{
		if(i==0)
		{
			menu.profilesButton.setBackgroundResource(R.drawable.selector_tab);
			menu.touchPointsButton.setBackgroundResource(R.drawable.selector_generic);
		}
		else
		{
			menu.profilesButton.setBackgroundResource(R.drawable.selector_generic);
			menu.touchPointsButton.setBackgroundResource(R.drawable.selector_tab);
		}
		
	}

}
