package com.cyteto.android.model.tiket

import android.os.Parcel
import android.os.Parcelable

class Tiket(val jumlah: Float, val description: String?, val instruksi: List<Instruksi>?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(jumlah)
        dest.writeString(description)
        dest.writeTypedList(instruksi)
    }

    companion object CREATOR : Parcelable.Creator<Tiket> {
        override fun createFromParcel(source: Parcel) =
            Tiket(source.readFloat(), source.readString(), source.createTypedArrayList(Instruksi))

        override fun newArray(size: Int) = arrayOfNulls<Tiket>(size)
    }
}

// One step of the payment instructions.
class Instruksi(val langkah: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(langkah)

    companion object CREATOR : Parcelable.Creator<Instruksi> {
        override fun createFromParcel(source: Parcel) = Instruksi(source.readString())

        override fun newArray(size: Int) = arrayOfNulls<Instruksi>(size)
    }
}
