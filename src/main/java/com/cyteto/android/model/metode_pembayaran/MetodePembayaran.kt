package com.cyteto.android.model.metode_pembayaran

class MetodePembayaran(val metode: List<MetodeItem>)
