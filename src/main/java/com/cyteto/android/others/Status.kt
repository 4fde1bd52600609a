/*
 * Wraps a request's state: loading, success with data, or error with a message and code.
 */
package com.cyteto.android.others

enum class Status { LOADING, SUCCESS, ERROR }

class Resource<T>(val status: Status, val data: T? = null, val message: String? = null, val errorCode: Int? = null)
