package com.cyteto.android.viewmodel

import android.content.Context
import androidx.lifecycle.*
import com.cyteto.android.model.*
import com.cyteto.android.network.ApiService
import com.cyteto.android.others.Resource
import com.cyteto.android.others.Status
import retrofit2.*

class TopupViewModel : ViewModel() {
    val nominal = MutableLiveData<String>()
    val valid = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val tiketLiveData = MutableLiveData<Resource<Tiket>>()

    fun setLoading(loading: Boolean) = this.loading.setValue(loading)

    // The payment methods reply, or null when the request fails.
    fun getDaftarTiket(topup: Boolean, context: Context): LiveData<BaseResponse<MetodePembayaran>?> =
        MutableLiveData<BaseResponse<MetodePembayaran>?>().also { data ->
            ApiService.create(context).getMetodePembayaran().then { body, _ -> data.value = body }
        }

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
