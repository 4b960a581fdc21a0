// Stand-in for the NIM SDK's InvocationFuture and AbortableFuture.
package com.netease.nimlib.sdk

import android.os.Handler
import android.os.Looper

interface InvocationFuture<T> {
    fun setCallback(callback: RequestCallback<in T>?)
}

interface AbortableFuture<T> : InvocationFuture<T> {
    fun abort(): Boolean
}

/**
 * Thrown by an operation of the stand-in to answer onFailed(code).
 */
class NimFailure(val code: Int) : Exception("NIM error $code")

/**
 * Runs the operation on the "cloud" and tells the callback on the main thread, as the SDK does.
 */
internal class CloudFuture<T>(private val operation: () -> T?) : AbortableFuture<T> {
    @Volatile private var aborted = false

    /**
     * The operation runs only when a callback is set, and on the caller's thread; the SDK sends
     * the request when it is made, callback or not.
     */
    override fun setCallback(callback: RequestCallback<in T>?) {
        val result = runCatching(operation)
        Handler(Looper.getMainLooper()).post {
            if (aborted || callback == null) return@post
            result.fold({ callback.onSuccess(it) }, {
                if (it is NimFailure) callback.onFailed(it.code) else callback.onException(it)
            })
        }
    }

    override fun abort(): Boolean {
        aborted = true
        return true
    }
}

/**
 * Runs the operation at once, as the SDK starts a request when it is made (with or without a
 * callback), and tells a callback set later on the main thread.
 */
internal class DoneFuture<T>(operation: () -> T?) : AbortableFuture<T> {
    private val result = runCatching(operation)
    @Volatile private var aborted = false

    override fun setCallback(callback: RequestCallback<in T>?) {
        Handler(Looper.getMainLooper()).post {
            if (aborted || callback == null) return@post
            result.fold({ callback.onSuccess(it) }, {
                if (it is NimFailure) callback.onFailed(it.code) else callback.onException(it)
            })
        }
    }

    override fun abort(): Boolean {
        aborted = true
        return true
    }
}
