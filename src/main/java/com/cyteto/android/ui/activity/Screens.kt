/*
 * SplashScreen forwards at once to TopUp and closes, and the other activities add nothing to
 * BaseActivity.
 */
package com.cyteto.android.ui.activity

import android.content.Intent
import android.os.Bundle

class SplashScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, TopUp::class.java))
        // Finishing keeps the splash off the back stack.
        finish()
    }
}

class DaftarTiket : BaseActivity()

class VirtualAccountChooserActivity : BaseActivity()

class DetailTiket : BaseActivity()

class DetailAlfamartTiketActivity : BaseActivity()
