/*
 * Sets content descriptions on views and menu items. It uses the accessibility-specific text when
 * cmApp.accessiblityEnabled is true and the default text otherwise.
 */
package com.pelnobex.campusm.util;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;

import com.pelnobex.campusm.cmApp;

public class ContentDescriptionHelper {

	public static final String ANDROID_ACCESSIBILITY_SUPPORT_ENABLED = "androidAccessibilitySupport";
	
	/**
	 * The app argument is ignored; the accessibility flag is read statically from cmApp on each
	 * call.
	 */
	public ContentDescriptionHelper(cmApp app){}
	
	/**
	 * A null view, or a null or empty chosen text, leaves the existing description unchanged; the
	 * other text is never used as a fallback. Any exception is logged rather than thrown.
	 */
	@SuppressLint("NewApi")
	public void setContentDescriptionValue(View view, String defaultDescription, String lpAccessibleDescription){
		try{
			if(view != null){
				if(!cmApp.accessiblityEnabled){
					if(defaultDescription!= null && !defaultDescription.equals("")){
						view.setContentDescription(defaultDescription);
					}
				}else{
					if(lpAccessibleDescription!= null && !lpAccessibleDescription.equals("")){
						view.setContentDescription(lpAccessibleDescription);
					}
				}
			}		
		} catch(Exception ex){
			CodeHelpers.logError(ex,new StringBuilder(""), "ContentDescriptionHelper : setContentDescription : ");
		}
	}
	/**
	 * Applies the same selection rule as the View overload to a MenuItem.
	 */
	@SuppressLint("NewApi")
	public void setContentDescriptionValue(MenuItem menuItem, String defaultDescription, String lpAccessibleDescription){
		try{
			if(menuItem != null){
				if(!cmApp.accessiblityEnabled){
					if(defaultDescription!= null && !defaultDescription.equals("")){
						menuItem.setContentDescription(defaultDescription);
					}
				}else{
					if(lpAccessibleDescription!= null && !lpAccessibleDescription.equals("")){
						menuItem.setContentDescription(lpAccessibleDescription);
					}
				}
			}		
		} catch(Exception ex){
			CodeHelpers.logError(ex, new StringBuilder(""), "ContentDescriptionHelper : setContentDescription->MenuItem : ");
		}
	}
}
