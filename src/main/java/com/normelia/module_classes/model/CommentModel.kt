/*
 * Holds one comment's id, text and two flags, all defaulted.
 */
package com.normelia.module_classes.model

data class CommentModel(
    var id: Long = 0L,
    var description: String = "",
    var operation: Boolean = false,
    var canDel: Boolean = false
) {

}
