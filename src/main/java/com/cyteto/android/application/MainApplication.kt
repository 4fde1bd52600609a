/*
 * Exposes the running application as a static context and builds integer number formats for the
 * Indonesian locale.
 */
package com.cyteto.android.application

import android.app.Application
import android.content.Context
import java.text.NumberFormat
import java.util.Locale

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context

        /**
         * Groups thousands with dots, so 250000 formats as 250.000.
         */
        fun getFormat(): NumberFormat = NumberFormat.getIntegerInstance(Locale("in", "ID"))
    }
}
