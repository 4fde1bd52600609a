package com.cyteto.android.ui.activity

// The screens TopUp opens; their contents are not part of it.
class DaftarTiket : BaseActivity()

class VirtualAccountChooserActivity : BaseActivity()

class DetailTiket : BaseActivity()

class DetailAlfamartTiketActivity : BaseActivity()
