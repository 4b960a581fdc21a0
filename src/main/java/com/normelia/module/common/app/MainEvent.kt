/*
 * Wraps a Code with an optional payload of any type; data defaults to null.
 */
package com.normelia.module.common.app

class MainEvent<T> {

    var code: Code
    var data: T? = null

    constructor(code: Code, data: T? = null) {
        this.code = code
        this.data = data
    }
}
