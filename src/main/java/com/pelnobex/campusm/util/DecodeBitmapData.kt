/*
 * Holds a decoded bitmap together with two integer dimensions, originWidth and originHeight.
 */
package com.pelnobex.campusm.util

import android.graphics.Bitmap

data class DecodeBitmapData(
        val decodeImage: Bitmap,
        val originWidth: Int,
        val originHeight: Int
)
