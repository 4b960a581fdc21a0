package com.normelia.module_classes.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class ContactActivityTest : AppTest() {

    @Test
    fun theClassAddressBookStubShowsItsTitle() {
        ARouter.getInstance().build("/class/Contact").navigation(app)
        val contact = launch(startedIntent()!!)

        // The stub's only text is its title.
        assertEquals(listOf("班级通讯录"), texts(contact.window.decorView))
    }
}
