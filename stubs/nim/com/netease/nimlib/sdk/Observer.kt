// Stand-in for the NIM SDK's Observer: what the SDK's observe* calls take.
package com.netease.nimlib.sdk

fun interface Observer<T> {
    fun onEvent(t: T)
}
