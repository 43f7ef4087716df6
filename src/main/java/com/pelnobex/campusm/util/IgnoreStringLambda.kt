/*
 * Shared string callback that accepts any string and does nothing.
 */
package com.pelnobex.campusm.util

object IgnoreStringLambda : Function1<String, Unit> {
    override fun invoke(ignored: String) {

    }
}
