package com.normelia.module_im.contact.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_im.R
import kotlinx.android.synthetic.main.im_activity_user_profile_edit_item.*

/**
 * Edits one item of the signed-in user's NIM info: the gender (key 2), saved to NIM.
 */
class UserProfileEditItemActivity : BaseActivity<BaseViewModel>() {
    companion object {
        private const val EXTRA_DATA = "EXTRA_DATA"

        /** [key] names the item (2, the gender, is the one offered); [data] is its value now, GenderEnum.value as text. */
        fun startActivity(context: Context, key: Int, data: String?) {
            context.startActivity(Intent(context, UserProfileEditItemActivity::class.java).putExtra(EXTRA_DATA, data))
        }
    }

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initLayout() = R.layout.im_activity_user_profile_edit_item

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        title = "性别"
        rgGender.check(if (intent.getStringExtra(EXTRA_DATA) == GenderEnum.FEMALE.value.toString()) R.id.rbFemale else R.id.rbMale)
        tvSave.setOnClickListener(this)
    }

    override fun initData() {}

    override fun onWidgetClick(v: View?) {
        val gender = if (rgGender.checkedRadioButtonId == R.id.rbFemale) GenderEnum.FEMALE else GenderEnum.MALE
        showProgress()
        NIMClient.getService(UserService::class.java).updateUserInfo(mapOf(UserInfoFieldEnum.GENDER to gender.value))
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(param: Void?) {
                        hideProgress()
                        viewModel.message.value = CommUtils.getString(R.string.update_success)
                        finish()
                    }

                    override fun onFailed(code: Int) {
                        hideProgress()
                        viewModel.message.value = String.format(CommUtils.getString(R.string.update_failed), code)
                    }

                    override fun onException(exception: Throwable?) = hideProgress()
                })
    }
}
