/*
 * Screen that shows the address book for a class; it is routed as /class/Contact and uses
 * ContactViewModel. The base activity builds it from the returned view model class and layout id,
 * and initData only sets the title.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_classes.R
import com.normelia.module_classes.viewmodel.ContactViewModel

@Route(path = "/class/Contact")
class ContactActivity : BaseActivity<ContactViewModel>() {
    override fun getViewModelClass(): Class<ContactViewModel> {
        return ContactViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_contact
    }

    override fun initData() {
        setTitle(getString(R.string.class_address_book))
    }

    companion object {
        /**
         * Starts the screen with no extras, so it needs no parameters from the caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, ContactActivity::class.java);
            context.startActivity(intent)
        }
    }
}
