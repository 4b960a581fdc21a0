package com.normelia.module_im

import com.netease.nimlib.sdk.NimCloud
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.utils.saveUserAccount
import com.normelia.module.common.utils.saveUserToken
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IMApplicationTest : AppTest() {

    @Test
    fun aSavedLoginSignsInToNimWhenTheAppStarts() {
        // what BaseApplication.onCreate does for each module of MODULE_LIST, with no saved login
        IMApplication().onCreate(app as BaseApplication)
        assertNull(NimCloud.account)

        saveUserAccount("t101")
        saveUserToken("13800000101")
        IMApplication().onCreate(app as BaseApplication)

        assertEquals("t101", NimCloud.account)
        assertEquals("t101", Cache.getAccount())
        assertEquals(app, Cache.context)
    }
}
