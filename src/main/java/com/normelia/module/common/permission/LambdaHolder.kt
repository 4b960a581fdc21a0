package com.normelia.module.common.permission

import android.content.Intent

/**
 * The callbacks of one pending request (an activity result or a permission request); the
 * setters return the holder so that callers can chain them.
 */
class LambdaHolder<T>(val onSuccess: (T) -> Unit) {
    /**
     * Every callback defaults to doing nothing, so callers set only those they need.
     */
    var before: () -> Unit = {}
    var onCanceled: () -> Unit = {}
    var onDefined: (Intent?) -> Unit = {}
    var onDenied: (List<String>) -> Unit = {}

    /**
     * onDenied is the only callback with a chaining setter; the others are set as properties.
     */
    fun setOnDeniedCallback(callback: (List<String>) -> Unit): LambdaHolder<T> = apply { onDenied = callback }
}
