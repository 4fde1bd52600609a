package com.cyteto.android.model

// A reply of the API: status "ok" with its result, or an error's description and code.
class BaseResponse<T>(val status: String, val description: String?, val errorCode: Int, val result: T)
