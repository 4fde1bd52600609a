package com.cyteto.android.ui.activity

class DetailTiket : BaseActivity()
