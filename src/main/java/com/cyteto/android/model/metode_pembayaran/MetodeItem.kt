package com.cyteto.android.model.metode_pembayaran

import android.os.Parcel
import android.os.Parcelable

// item: the sub-methods a chooser lists, such as a virtual account's banks; null for a direct method.
class MetodeItem(private val key: String, val name: String?, private val item: List<MetodeItem>?) : Parcelable {
    fun getKey() = key

    fun getItem() = item

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(name)
        dest.writeTypedList(item)
    }

    companion object CREATOR : Parcelable.Creator<MetodeItem> {
        override fun createFromParcel(source: Parcel) = MetodeItem(source.readString()!!, source.readString(), source.createTypedArrayList(this))
        override fun newArray(size: Int) = arrayOfNulls<MetodeItem>(size)
    }
}
