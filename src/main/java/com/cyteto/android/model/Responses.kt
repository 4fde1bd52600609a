/*
 * Models the API's JSON replies, with BaseResponse carrying status, description, error code and a
 * typed result. Tiket and Instruksi parcel themselves as one JSON string, written with Gson and
 * read back by a JsonCreator for their class.
 */
package com.cyteto.android.model

import android.os.*
import com.cyteto.android.model.metode_pembayaran.MetodeItem
import com.google.gson.Gson

class BaseResponse<T>(val status: String, val description: String?, val errorCode: Int, val result: T)

class MetodePembayaran(val metode: List<MetodeItem>)

class Tiket(val jumlah: Float, val description: String?, val instruksi: List<Instruksi>?) : JsonParcelable() {
    /**
     * Naming the companion CREATOR yields the static CREATOR field that Android looks up when
     * reading the parcel.
     */
    companion object CREATOR : JsonCreator<Tiket>(Tiket::class.java)
}

class Instruksi(val langkah: String?) : JsonParcelable() {
    companion object CREATOR : JsonCreator<Instruksi>(Instruksi::class.java)
}

abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
}

open class JsonCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), type)

    override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(type, size) as Array<T>
}
