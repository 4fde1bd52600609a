package com.cyteto.android.ui.activity

class DetailAlfamartTiketActivity : BaseActivity()
