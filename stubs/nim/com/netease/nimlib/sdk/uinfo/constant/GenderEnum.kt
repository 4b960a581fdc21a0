// Stand-in for the NIM SDK's GenderEnum: a user's gender and its value in the cloud.
package com.netease.nimlib.sdk.uinfo.constant

enum class GenderEnum(val value: Int) {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    companion object {
        fun fromValue(value: Int?): GenderEnum = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
