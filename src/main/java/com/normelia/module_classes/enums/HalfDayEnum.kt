/*
 * Maps the morning and afternoon labels to numeric indexes so callers can look one up by its label
 * text.
 */
package com.normelia.module_classes.enums

///  枚举：上下午
/// @param index [0:"上午",1:"下午"]
enum class HalfDayEnum(var index: Int, var type: String) {
    AM(0, "上午"),
    PM(1, "下午");

    companion object {
        fun getIndex(type: String): Int {
            for (halfDayEnum in HalfDayEnum.values()) {
                if (halfDayEnum.type == type) return halfDayEnum.index
            }
            // Any unmatched label falls back to 0, the same as 上午.
            return AM.index
        }
    }

}
