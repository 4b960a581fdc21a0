// Stand-in for the NIM SDK's RequestCallbackWrapper: the three answers of a request in one.
package com.netease.nimlib.sdk

abstract class RequestCallbackWrapper<T> : RequestCallback<T> {
    /** code is 200 on success. */
    abstract fun onResult(code: Int, result: T?, exception: Throwable?)

    override fun onSuccess(param: T?) = onResult(200, param, null)

    override fun onFailed(code: Int) = onResult(code, null, null)

    override fun onException(exception: Throwable?) = onResult(1000, null, exception)
}
