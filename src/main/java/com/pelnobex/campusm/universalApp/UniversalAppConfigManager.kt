package com.pelnobex.campusm.universalApp

import com.pelnobex.campusm.cmApp

/**
 * A universal app serves many organisations and asks the user to choose one first; the app's
 * settings say whether it is one (universalApp=Y).
 */
fun isUniversalApp(app: cmApp): Boolean = app.defaults.getProperty("universalApp") == "Y"
