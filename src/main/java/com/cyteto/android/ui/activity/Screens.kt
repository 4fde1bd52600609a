package com.cyteto.android.ui.activity

class DaftarTiket : BaseActivity()

class VirtualAccountChooserActivity : BaseActivity()

class DetailTiket : BaseActivity()

class DetailAlfamartTiketActivity : BaseActivity()
