package com.normelia.module.common.base

import com.normelia.module.common.param.ParamToken
import com.normelia.module.common.repository.CommRepository
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BaseViewModelTest : AppTest() {

    @Test
    fun aRejectedTokenAsksForANewLogin() {
        val viewModel = BaseViewModel()
        viewModel.getMessageRecord()    // nobody signed in: the server rejects the call

        assertTrue(viewModel.shouldLogin.awaitValue())
        assertNull(viewModel.message.value)
    }

    @Test
    fun anyOtherFailureBecomesTheMessageToShow() {
        val viewModel = BaseViewModel()
        viewModel.launch {
            CommRepository.login(ParamToken("wangfang", "not-the-md5", "device", "model"), "x")
        }

        assertEquals("用户名或密码错误", viewModel.message.awaitValue())
        assertNull(viewModel.shouldLogin.value)
    }
}
