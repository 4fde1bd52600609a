/*
 * A screen base class that can turn the status bar white with dark icons, and that closes the
 * screen when the toolbar's up arrow is used.
 */
package com.cyteto.android.ui.activity

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat

open class BaseActivity : AppCompatActivity() {
    var shouldChangeStatusBarTintToDark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read during onCreate, so a subclass must set the flag before calling super.onCreate.
        if (!shouldChangeStatusBarTintToDark) return
        window.statusBarColor = Color.WHITE
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
    }

    override fun onSupportNavigateUp() = true.also { finish() }
}
