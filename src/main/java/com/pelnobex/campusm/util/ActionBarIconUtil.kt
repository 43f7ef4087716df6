/*
 * Loads the organisation image with Picasso and installs it as the logo of a Toolbar or the icon
 * of an ActionBar. If no image URL is set, it falls back to a bundled drawable instead. Both
 * functions share the same scale-and-pad steps. The downloaded image appears only later, from the
 * download callback, not when the function returns.
 */
package com.pelnobex.campusm.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.keele.R
import com.pelnobex.campusm.universalApp.UniversalAppMinionsManager
import com.squareup.picasso.Picasso

/**
 * The logo description is set straight away, while the downloaded logo replaces the toolbar logo
 * later from the Picasso callback.
 */
fun setActionBarIcon(context: Context, toolbar: Toolbar) {
    if (UniversalAppMinionsManager.minionOrgImage != null) {
        Picasso.get().load(UniversalAppMinionsManager.minionOrgImage).into(object: com.squareup.picasso.Target {
            override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                // On failure this only logs, so the toolbar keeps whatever logo it already had and
                // the fallback drawable is not applied.
                Dbg.e("ActionBarUtil", e?.message)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {

                // Converts dp to pixels by screen density and truncates the result: at density
                // 2.0, 36dp gives 72px and 8dp gives 16px, so the final bitmap is 88x72.
                val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, context.resources.displayMetrics).toInt()
                val logoLeftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
                bitmap?.let {
                    // Scales to a square whatever the source aspect ratio, so non-square images
                    // are stretched.
                    val resizedBitmap = Bitmap.createScaledBitmap(bitmap, px, px, true)

                    // We pad the bitmap on the right to create a space between the logo and title:
                    val newBitmap = Bitmap.createBitmap(resizedBitmap.width + logoLeftPadding, resizedBitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(newBitmap)
                    // Drawing with an identity matrix puts the image at the left edge, which
                    // leaves the extra columns transparent on the right.
                    canvas.drawBitmap(resizedBitmap, Matrix(), null)

                    val resizedDrawable = BitmapDrawable(context.resources, newBitmap)
                    toolbar.logo = resizedDrawable
                }
            }

        })
    } else {
        // With no image URL, the bundled drawable is used immediately and no download happens.
        toolbar.logo = ContextCompat.getDrawable(context, R.drawable.ab_space_between_icon_and_title_ic)
    }
    toolbar.logoDescription = "University Logo"
}

/**
 * Returns without doing anything when no action bar is attached.
 */
fun setActionBarIcon(context: Context, actionBar: ActionBar?) {
    if (actionBar == null)  {
        return
    }

    // Shows home and title so that the icon set below is visible; this replaces any display
    // options set earlier.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_SHOW_TITLE)
    if (UniversalAppMinionsManager.minionOrgImage != null) {
        Picasso.get().load(UniversalAppMinionsManager.minionOrgImage).into(object: com.squareup.picasso.Target {
            override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                Dbg.e("ActionBarUtil", e?.message)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {

                // Uses the same 36dp square plus 8dp of transparent width as the toolbar variant.
                val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, context.resources.displayMetrics).toInt()
                val logoLeftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
                bitmap?.let {
                    val resizedBitmap = Bitmap.createScaledBitmap(bitmap, px, px, true)

                    // We pad the bitmap on the right to create a space between the logo and title:
                    val newBitmap = Bitmap.createBitmap(resizedBitmap.width + logoLeftPadding, resizedBitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(newBitmap)
                    canvas.drawBitmap(resizedBitmap, Matrix(), null)

                    val resizedDrawable = BitmapDrawable(context.resources, newBitmap)
                    actionBar.setIcon(resizedDrawable)
                }
            }

        })
    } else {
        actionBar.setIcon(ContextCompat.getDrawable(context, R.drawable.ab_space_between_icon_and_title_ic))
    }
}
