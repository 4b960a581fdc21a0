// Stand-in for the NIM SDK's RequestCallback.
package com.netease.nimlib.sdk

interface RequestCallback<T> {
    fun onSuccess(param: T?)
    fun onFailed(code: Int)
    fun onException(exception: Throwable?)
}
