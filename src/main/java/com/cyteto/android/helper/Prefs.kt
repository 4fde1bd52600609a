/*
 * Opens the private "prefs" preferences through the application context on each access, and
 * clear() empties the whole file.
 */
package com.cyteto.android.helper

import android.content.Context
import com.cyteto.android.application.MainApplication

object Prefs {
    val prefs get() = MainApplication.context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun clear() = prefs.edit().clear().apply()
}
