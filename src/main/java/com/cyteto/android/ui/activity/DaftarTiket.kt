package com.cyteto.android.ui.activity

class DaftarTiket : BaseActivity()
