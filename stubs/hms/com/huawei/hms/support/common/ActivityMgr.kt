// Stand-in for Huawei HMS push (com.huawei.hms.support.common.ActivityMgr), not served: only the member this app calls.
// No push service can be had here: this only records the application that init() is given.
package com.huawei.hms.support.common

import android.app.Application

enum class ActivityMgr {
    INST;

    var application: Application? = null
        private set

    fun init(app: Application) {
        application = app
    }
}
