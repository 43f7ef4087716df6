/*
 * Radio button whose button drawable is a StateListDrawable built from one checked and one
 * unchecked drawable. Three setState overloads build both drawables as RadioStateDrawableWV from a
 * URL plus a resource id or a fallback image name, copying this button's width into each. The last
 * overload loads two resource drawables instead. All of them pass the pair to applyStateDrawables.
 */
package com.pelnobex.campusm.GUIElement;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.pelnobex.campusm.keele.R;

//this serves as a nested div…
//this lets us put a background on the div, and add the checked logo on top
public class TabBarButtonWV extends RadioButton{
    /**
     * Copied into the state drawables when setState runs, so it must be set beforehand; later
     * changes do not reach drawables already built.
     */
    public int width;
    Context context;

    public TabBarButtonWV(Context context) {
        super(context);
        this.context = context;
    }

    public TabBarButtonWV(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
	private void applyStateDrawables(Drawable checked, Drawable unchecked)
    {
        // StateListDrawable picks the first added entry whose state set matches, so order decides
        // the image. Without window focus the unchecked image shows even when checked, a press
        // shows the checked image either way, and focus follows the checked state.
        StateListDrawable states = new StateListDrawable();
        Drawable bgCol = getResources().getDrawable(R.drawable.selector_generic);//have a generic background to fall back on…
        states.addState(new int[] {
                android.R.attr.state_checked,
                -android.R.attr.state_window_focused
            },
            unchecked);
        states.addState(new int[] {
            -android.R.attr.state_checked,
            -android.R.attr.state_window_focused
        },
        unchecked);
		states.addState(new int[] {
		        android.R.attr.state_checked,
		        android.R.attr.state_pressed
		    },
		    checked);
		states.addState(new int[] {
			-android.R.attr.state_checked,
	        android.R.attr.state_pressed
	    },
	    checked);
		states.addState(new int[] {
		        android.R.attr.state_checked,
		        android.R.attr.state_focused
		    },
		    checked);
		states.addState(new int[] {
			-android.R.attr.state_checked,
	        android.R.attr.state_focused
	    },
	    unchecked);
		
        states.addState(new int[] {android.R.attr.state_checked},
                checked);
        states.addState(new int[] {-android.R.attr.state_checked},
            unchecked);
        states.addState(new int[] {},
            bgCol);
        
        // setButtonDrawable replaces the radio button's mark, not its background.
        setButtonDrawable(states);
    }

    public void setState(String checkedURL, int divResId){
    	
    	// Here the unchecked drawable gets index 0 and the checked one 1, while the four-argument
    	// overload lets the caller choose both indices.
    	RadioStateDrawableWV uncheckedBitmap = new RadioStateDrawableWV(context, divResId, checkedURL, false, 0);
    	RadioStateDrawableWV checkedBitmap = new RadioStateDrawableWV(context, divResId, checkedURL, true, 1);
    	
    	checkedBitmap.width = width;
    	uncheckedBitmap.width = width;
    	
        applyStateDrawables(checkedBitmap, uncheckedBitmap);
    }
    
    public void setState(String checkedURL, String fallbackImage){
    	
    	RadioStateDrawableWV uncheckedBitmap = new RadioStateDrawableWV(context, fallbackImage, checkedURL, false, 0);
    	RadioStateDrawableWV checkedBitmap = new RadioStateDrawableWV(context, fallbackImage, checkedURL, true, 1);
    	checkedBitmap.width = width;
    	uncheckedBitmap.width = width;
    	
    	applyStateDrawables(checkedBitmap, uncheckedBitmap);
    	
    }
    
    public void setState(String checkedURL, int resId, int uncheckedIndex, int checkedIndex){
    		
		RadioStateDrawableWV uncheckedBitmap = new RadioStateDrawableWV(context, resId, checkedURL, false, uncheckedIndex);
		RadioStateDrawableWV checkedBitmap = new RadioStateDrawableWV(context, resId, checkedURL, true, checkedIndex);
		
		checkedBitmap.width = width;
	    uncheckedBitmap.width = width;
		applyStateDrawables(checkedBitmap, uncheckedBitmap);
    }

    public void setState(String state, int checked, int unchecked)
    {
        Resources res = getResources();
        // The resource drawables are used as loaded, with no width applied, as the checked and
        // unchecked images.
        Drawable uncheckedDr = res.getDrawable(unchecked);
        Drawable checkedDr = res.getDrawable(checked);
        applyStateDrawables(checkedDr, uncheckedDr);
    }
}
