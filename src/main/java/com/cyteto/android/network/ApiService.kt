package com.cyteto.android.network

import android.content.Context
import androidx.core.content.ContextCompat
import com.cyteto.android.R
import com.cyteto.android.model.*
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

interface ApiService {
    @GET("metode-pembayaran")
    fun getMetodePembayaran(): Call<BaseResponse<MetodePembayaran>>

    @FormUrlEncoded
    @POST("tiket")
    fun postTiket(@Field("pin") pin: String, @Field("key") key: String, @Field("amount") amount: String): Call<BaseResponse<Tiket>>

    companion object {
        // Replies are handed on on the main thread.
        fun create(context: Context): ApiService = Retrofit.Builder().baseUrl(context.getString(R.string.base_url))
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
    }
}
