package org.selvitix.historylithuania.utils

import java.util.Locale

import org.selvitix.historylithuania.App

object Helper {

    const val PREFERENCES_NAME = "settings"
    const val PREF_LAUNCH_COUNTER = "launch_counter"
    const val PREF_VOTED = "voted"

    // assets folder of the device's language where one ships, else the English one
    val locale: String
        get() = Locale.getDefault().language.takeIf { App.context.assets.list(it).isNotEmpty() } ?: "en"
}
