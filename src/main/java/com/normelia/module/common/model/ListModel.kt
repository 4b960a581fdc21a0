/*
 * Wraps one page of a paged result with its paging counters.
 */
package com.normelia.module.common.model

open class ListModel<T>(
        val pageNum: Int,
        val pageSize: Int,
        val totalPage: Int,
        val total: Int,
        val list: List<T>
) {
    /**
     * True while more pages follow, e.g. page 2 of 3 gives true and 3 of 3 gives false.
     */
    val hasNext: Boolean
        get() = pageNum < totalPage
}
