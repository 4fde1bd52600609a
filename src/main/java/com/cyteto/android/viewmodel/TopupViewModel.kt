/*
 * Holds the top-up screen's state as LiveData and calls the API through a Retrofit service that is
 * created on first use and then reused. Replies are published to a fresh LiveData or to
 * tiketLiveData.
 */
package com.cyteto.android.viewmodel

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.*
import com.cyteto.android.R
import com.cyteto.android.model.*
import com.cyteto.android.others.*
import retrofit2.*
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

interface ApiService {
    @GET("metode-pembayaran")
    fun getMetodePembayaran(): Call<BaseResponse<MetodePembayaran>>

    @FormUrlEncoded
    @POST("tiket")
    fun postTiket(@Field("pin") pin: String, @Field("key") key: String, @Field("amount") amount: String): Call<BaseResponse<Tiket>>
}

class TopupViewModel : ViewModel() {
    val nominal = MutableLiveData<String>()
    val valid = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val tiketLiveData = MutableLiveData<Resource<Tiket>>()

    fun setLoading(loading: Boolean) = this.loading.setValue(loading)

    private var service: ApiService? = null

    // Built once; the application context keeps the activity out of the cached client.
    private fun api(context: Context) = service ?: Retrofit.Builder().baseUrl(context.getString(R.string.base_url))
        .callbackExecutor(ContextCompat.getMainExecutor(context.applicationContext)).addConverterFactory(GsonConverterFactory.create())
        .build().create(ApiService::class.java).also { service = it }

    private fun <T> Call<T>.then(done: (T?, Throwable?) -> Unit) = enqueue(object : Callback<T> {
        // Called for every HTTP status; body() is null for a non-2xx reply, so done then gets null
        // with no error.
        override fun onResponse(call: Call<T>, response: Response<T>) = done(response.body(), null)
        override fun onFailure(call: Call<T>, t: Throwable) = done(null, t)
    })

    fun getMetodePembayaran(topup: Boolean, context: Context) = MutableLiveData<BaseResponse<MetodePembayaran>?>().also { data ->
        api(context).getMetodePembayaran().then { body, _ -> data.value = body }
    }

    fun postTiket(pin: String, key: String, context: Context) {
        // LOADING comes first. The reply then gives SUCCESS only when status equals ok in any
        // case; otherwise it gives ERROR with the body's description and code, or with the
        // failure's message. A 207 reply with "PIN tidak cocok" gives ERROR with that message and
        // code 207.
        tiketLiveData.value = Resource(Status.LOADING)
        // Only digits are sent, so "Rp 250.000" goes out as 250000 and a null nominal as an empty
        // string.
        api(context).postTiket(pin, key, nominal.value.orEmpty().replace("[^0-9]".toRegex(), "")).then { body, error ->
            tiketLiveData.value = if (body?.status.equals("ok", true)) Resource(Status.SUCCESS, body!!.result)
            else Resource(Status.ERROR, null, body?.description ?: error?.message, body?.errorCode)
        }
    }
}
