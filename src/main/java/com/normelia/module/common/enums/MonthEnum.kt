/*
 * Pairs zero-based month indexes with their display labels.
 */
package com.normelia.module.common.enums

enum class MonthEnum(var index: Int, var month: String) {
    January(0, "一月"),
    February(1, "二月"),
    March(2, "三月")
    ,April(3, "四月"),
    May(4, "五月"),
    June(5, "六月"),
    July(6, "七月"),
    August(7, "八月"),
    September(8, "九月"),
    October(9, "十月"),
    November(10, "十一月"),
    December(11, "十二月");

    companion object {
        /**
         * Scans for a matching index, so 0 yields January's label, while any index outside 0..11
         * returns December's label instead.
         */
        fun getMonth(index: Int): String {
            for (me in values()) {
                if (index == me.index) {
                    return me.month
                }
            }
            return "十二月"
        }
    }
}
