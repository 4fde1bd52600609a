package com.cyteto.android.ui.activity

// The screens TopUp opens; their contents lie outside the top-up screen.
class DaftarTiket : BaseActivity()

class VirtualAccountChooserActivity : BaseActivity()

class DetailTiket : BaseActivity()

class DetailAlfamartTiketActivity : BaseActivity()
