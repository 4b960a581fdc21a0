// Stand-in for Huawei HMS push (com.huawei.hms.support.common.ActivityMgr), not served: only the member this app calls.
// No push service can be had here: init() does nothing.
package com.huawei.hms.support.common

import android.app.Application

enum class ActivityMgr {
    INST;

    fun init(app: Application) {}
}
