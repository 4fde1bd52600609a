package com.cyteto.android.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyteto.android.model.BaseResponse
import com.cyteto.android.model.metode_pembayaran.MetodePembayaran
import com.cyteto.android.model.tiket.Tiket
import com.cyteto.android.network.ApiService
import com.cyteto.android.others.Resource
import com.cyteto.android.others.Status
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopupViewModel : ViewModel() {

    val nominal = MutableLiveData<String>()
    val valid = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val tiketLiveData = MutableLiveData<Resource<Tiket>>()

    fun setLoading(loading: Boolean) {
        this.loading.value = loading
    }

    // The payment methods reply, or null when the request fails.
    fun getDaftarTiket(topup: Boolean, context: Context): LiveData<BaseResponse<MetodePembayaran>?> {
        val data = MutableLiveData<BaseResponse<MetodePembayaran>?>()
        ApiService.create(context).getMetodePembayaran().then { body, _ -> data.value = body }
        return data
    }

    // Posts a ticket for the method's key and the digits of nominal.
    fun postTiket(pin: String, key: String, context: Context) {
        tiketLiveData.value = Resource(Status.LOADING)
        val amount = nominal.value.orEmpty().replace("[^0-9]".toRegex(), "")
        ApiService.create(context).postTiket(pin, key, amount).then { body, error ->
            tiketLiveData.value = if (body?.status.equals("ok", true)) Resource(Status.SUCCESS, body!!.result)
            else Resource(Status.ERROR, null, body?.description ?: error?.message, body?.errorCode)
        }
    }

    private fun <T> Call<T>.then(done: (T?, Throwable?) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = done(response.body(), null)

        override fun onFailure(call: Call<T>, t: Throwable) = done(null, t)
    })
}
