/*
 * A payment method with a key, a display name and optional sub-methods, parcelled as JSON like the
 * reply models.
 */
package com.cyteto.android.model.metode_pembayaran

import com.cyteto.android.model.*

class MetodeItem(private val key: String, val name: String?, private val item: List<MetodeItem>? = null) : JsonParcelable() {
    fun getKey() = key

    fun getItem() = item

    companion object CREATOR : JsonCreator<MetodeItem>(MetodeItem::class.java)
}
