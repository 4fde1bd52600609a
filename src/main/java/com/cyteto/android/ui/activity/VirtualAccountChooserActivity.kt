package com.cyteto.android.ui.activity

class VirtualAccountChooserActivity : BaseActivity()
