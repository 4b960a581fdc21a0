package com.normelia.module.common.network

import com.normelia.module.common.model.ResultModel
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The envelope's code is compared as a string, not a number.
 */
private const val SUCCESS_CODE = "200"

/**
 * Sends the call and returns the envelope's data. A rejected token fails with the message "401"
 * (BaseViewModel then asks for a new login); a refused request fails with the server's message.
 */
suspend fun <T> Call<out ResultModel<T>>.await(): T = suspendCancellableCoroutine { continuation ->
    @Suppress("UNCHECKED_CAST")
    val call = this as Call<ResultModel<T>>
    // Cancelling the coroutine cancels the HTTP call. A later resume of the cancelled continuation
    // is ignored.
    continuation.invokeOnCancellation { call.cancel() }
    call.enqueue(object : Callback<ResultModel<T>> {
        override fun onResponse(call: Call<ResultModel<T>>, response: Response<ResultModel<T>>) {
            try {
                // data() throws for a 401, an HTTP failure, an empty body or a code other than
                // "200". The caller gets that exception.
                continuation.resume(response.data())
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }

        override fun onFailure(call: Call<ResultModel<T>>, t: Throwable) {
            continuation.resumeWithException(t)
        }
    })
}

/**
 * Sends the call on the current thread and returns the envelope's data, or null when it fails.
 */
fun <T> Call<out ResultModel<T>>.asyncResult(): T? =
        try {
            // This blocks. Network errors, a 401 and refused requests all end as null, the same as
            // null data.
            execute().data()
        } catch (e: Exception) {
            null
        }

/**
 * Data is null for calls that answer none, hence the unchecked cast.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Response<out ResultModel<T>>.data(): T {
    // The 401 is checked before the body, so it is recognized even when no body came back.
    if (code() == 401) throw Exception("401")
    val body = body()
    if (!isSuccessful || body == null) throw Exception("请求失败(${code()})")
    if (body.code != SUCCESS_CODE) throw Exception(body.message)
    return body.data as T
}
