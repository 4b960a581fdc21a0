/*
 * Orders messages by ascending time, for example 100 before 250, with equal times comparing as 0.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage

import java.util.Comparator

object MessageTimeComparator : Comparator<IMMessage> {
    override fun compare(o1: IMMessage, o2: IMMessage): Int {
        val time = o1.time - o2.time
        return if (time == 0L) {
            0
        } else if (time < 0L) -1 else 1
    }
}
