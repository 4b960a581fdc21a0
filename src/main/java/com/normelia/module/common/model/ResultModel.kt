/*
 * Response wrapper: nullable payload data plus code and message strings, subclassed for list
 * payloads.
 */
package com.normelia.module.common.model

/**
 * @desc 返回接口实体
 **/
open class ResultModel<T> {
    var data: T? = null
    var code: String = ""
    var message: String = ""
}
