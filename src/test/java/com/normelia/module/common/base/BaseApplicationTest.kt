package com.normelia.module.common.base

import com.netease.nimlib.sdk.NimCloud
import com.normelia.module.common.utils.saveUserAccount
import com.normelia.module.common.utils.saveUserToken
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BaseApplicationTest : AppTest() {

    @Test
    fun aSavedLoginSignsInToNimWhenTheAppStarts() {     // J07
        assertNull(NimCloud.account)   // this start had no saved login

        // Saved before the second onCreate, which is what reads them.
        saveUserAccount("t101")
        saveUserToken("13800000101")
        (app as BaseApplication).onCreate()   // the next start, as Android makes it

        // The NIM sign-in used the saved account.
        assertEquals("t101", NimCloud.account)
    }
}
