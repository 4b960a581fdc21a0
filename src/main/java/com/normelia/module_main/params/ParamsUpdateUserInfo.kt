/*
 * Request parameters pairing a user guid and type with an integer isSearch flag.
 */
package com.normelia.module_main.params

data class ParamsUpdateUserInfo(
    var isSearch: Int = 0,
    var userGuid: String = "",
    var userType: String = ""
)
