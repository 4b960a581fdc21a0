/*
 * Maps display gender labels to enum values; getGender exact-matches the label and returns MALE
 * for any unmatched string.
 */
package com.normelia.module.common.enums

enum class GenderEnum(var gender: String) {
    MALE("男"),
    FEMALE("女");

    companion object {
        fun getGender(gender: String): GenderEnum {
            for (ge in values()) {
                if (gender == ge.gender) {
                    return ge
                }
            }
            return MALE
        }
    }
}
