package com.cyteto.android.application

import android.app.Application
import android.content.Context
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context

        fun getFormat() = DecimalFormat("#,###", DecimalFormatSymbols(Locale("in", "ID")))
    }
}
