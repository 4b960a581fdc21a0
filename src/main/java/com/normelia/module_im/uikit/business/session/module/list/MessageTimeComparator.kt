/*
 * Orders messages by ascending time.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage

import java.util.Comparator

object MessageTimeComparator : Comparator<IMMessage> {
        override fun compare(o1: IMMessage, o2: IMMessage): Int {
            // The sign of the difference decides the order. For example, times 100 and 250 give
            // -150, so compare returns -1 and o1 sorts first.
            val time: Long = o1.time - o2.time
            return if (time == 0L) {
                0
            } else if (time < 0) {
                -1
            } else 1
        }
    }
