package com.cyteto.android.model

import android.os.Parcel
import android.os.Parcelable
import com.cyteto.android.model.metode_pembayaran.MetodeItem

// A reply of the API: status "ok" with its result, or an error's description and code.
class BaseResponse<T>(val status: String, val description: String?, val errorCode: Int, val result: T)

class MetodePembayaran(val metode: List<MetodeItem>)

class Tiket(val jumlah: Float, val description: String?, val instruksi: List<Instruksi>?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(jumlah)
        dest.writeString(description)
        dest.writeTypedList(instruksi)
    }

    companion object CREATOR : Parcelable.Creator<Tiket> {
        override fun createFromParcel(source: Parcel) = Tiket(source.readFloat(), source.readString(), source.createTypedArrayList(Instruksi))
        override fun newArray(size: Int) = arrayOfNulls<Tiket>(size)
    }
}

// A step of the payment instructions.
class Instruksi(val langkah: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(langkah)

    companion object CREATOR : Parcelable.Creator<Instruksi> {
        override fun createFromParcel(source: Parcel) = Instruksi(source.readString())
        override fun newArray(size: Int) = arrayOfNulls<Instruksi>(size)
    }
}
