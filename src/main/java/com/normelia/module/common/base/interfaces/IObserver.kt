/*
 * Result callback: onSuccess receives the value and onFailed receives a message.
 */
package com.normelia.module.common.base.interfaces

interface IObserver<T> {

    fun onSuccess(t: T)

    fun onFailed(msg: String)

}
