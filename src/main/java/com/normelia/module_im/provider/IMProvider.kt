/*
 * Registered with ARouter under "/im/Logout" as the common IM provider; logout delegates to
 * appLogout with false, and init does nothing.
 */
package com.normelia.module_im.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.provider.IIMProvider
import com.normelia.module_im.util.appLogout

@Route(path = "/im/Logout")
class IMProvider : IIMProvider {

    override fun init(context: Context?) {

    }

    override fun logout() {
        appLogout(false)
    }
}
