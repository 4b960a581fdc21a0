/*
 * Holds one mutable type string in a data class, so equality and copy compare or copy that value.
 */
package com.normelia.module_im.uikit.business.session.model

data class UserExt(var type: String = "")
