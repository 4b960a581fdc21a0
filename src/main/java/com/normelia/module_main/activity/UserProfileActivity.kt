/*
 * Shows the signed-in user's profile and starts edits to the avatar and gender. Two sources fill
 * the screen: the view model's personalInfo supplies the role-based name, phone and class tags,
 * while the NIM user info provider supplies the avatar, name and gender for Cache.getAccount().
 * initView registers a NIM user-info update observer, and onDestroy removes it. On each resume and
 * on each matching update, updateUserInfo either reads the cached info or fetches it first, and
 * then refreshUserInfo fills the views and stores userInfo. Picked avatars go to
 * viewModel.updateUserIcon, and gender clicks open the edit item screen.
 */
package com.normelia.module_main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.uinfo.UserServiceObserve
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.Cache
import com.normelia.module_im.contact.activity.UserProfileEditItemActivity
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.common.media.imagepicker.ImagePickerLauncher
import com.normelia.module_im.uikit.common.media.model.GLImage
import com.normelia.module_main.R
import com.normelia.module_main.viewModel.UserProfileViewModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.main_activity_user_profile.*

/**
 *    desc   : 个人资料修改
 */
class UserProfileActivity : BaseActivity<UserProfileViewModel>() {
    companion object {
        /**
         * Request code given to the image picker and matched in onActivityResult so that only
         * picker results reach onPicked.
         */
        const val REQUEST_PICK_ICON = 0x111

        fun start(context: Context) {
            context.startActivity(Intent(context, UserProfileActivity::class.java))
        }
    }

    override fun getViewModelClass(): Class<UserProfileViewModel> {
        return UserProfileViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.main_activity_user_profile
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Paired with registerObserver(false) in onDestroy, so the observer is added once per
        // activity and removed when it ends.
        registerObserver(true)
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        clAvatar.setOnClickListener(this)
        observe()
        clGender.setOnClickListener(this)
    }

    private fun observe() {
        // True shows the progress dialog, and false or null hides it.
        viewModel.showDialog.observe(this, androidx.lifecycle.Observer {
            if (it == true) {
                showProgress()
            } else {
                hideProgress()
            }
        })
        viewModel.personalInfo.observe(this, androidx.lifecycle.Observer {
            // refreshUserInfo also writes tvName from NIM data, so whichever update runs last
            // decides the name shown. The roles are checked in the order teacher, parent, student,
            // and any other role gets an empty name.
            tvName.text =
                    when {//将名字set进去
                        isTeacher() -> it.teacherData.teacherName
                        isParent() -> it.parentData.parentName
                        isStudent() -> it.studentData.studentName
                        else -> ""
                    }

            // Each emission rebuilds the tags from scratch, so clearing first stops old tags from
            // piling up when personalInfo emits again.
            llClassContainer.removeAllViews()
            if (isTeacher()) {
                tvPhoneNumber.text = it.teacherData.phoneNumber //设置教师手机号
                //动态添加班级标签
                for (item in it.teacherData.classInfoList) {
                    // Each class gives one inflated tag, so a teacher with three classes gets
                    // three tags.
                    val root = LayoutInflater.from(this).inflate(R.layout.main_item_class, null)
                    val tvClass = root.findViewById<TextView>(R.id.tvClass)
                    tvClass.text = item.className
                    llClassContainer.addView(root)
                }
            } else if (isParent()) {
                tvPhoneNumber.text = it.parentData.phoneNumber //设置家长手机号
                //动态添加班级标签
                for (item in it.parentData.studentUserInfoList) {
                    val root = LayoutInflater.from(this).inflate(R.layout.main_item_class, null)
                    val tvClass = root.findViewById<TextView>(R.id.tvClass)
                    tvClass.text = item.className
                    llClassContainer.addView(root)
                }
            } else {
                // Any role that is neither teacher nor parent lands here and always gets exactly
                // one tag.
                tvPhoneNumber.text = it.studentData.phoneNumber //设置学生手机号
                val root = LayoutInflater.from(this).inflate(R.layout.main_item_class, null)
                val tvClass = root.findViewById<TextView>(R.id.tvClass)
                tvClass.text = it.studentData.className //设置班级
                llClassContainer.addView(root)
            }
        })
    }

    // Latest NIM info saved by refreshUserInfo. It stays null until the first refresh, and gender
    // clicks are ignored while it is null.
    var userInfo: NimUserInfo? = null
    override fun onResume() {
        super.onResume()
        // Reloads the NIM info whenever the screen returns to the foreground, such as after the
        // picker or the edit screen closes.
        updateUserInfo()
    }


    // Reads the provider's current info again instead of taking a parameter. Gender maps MALE to
    // "男", FEMALE to "女" and anything else, including null info, to an empty string.
    private fun refreshUserInfo() {
        ivAvatar.loadBuddyAvatar(Cache.getAccount())
        userInfo =
                NimUIKit.getUserInfoProvider().getUserInfo(Cache.getAccount())
        tvName.text = userInfo?.name ?: ""
        tvGender.text = if (userInfo?.genderEnum == GenderEnum.MALE) "男"
        else if (userInfo?.genderEnum == GenderEnum.FEMALE) "女" else ""
    }

    override fun initData() {
        title = "我的资料"
        viewModel.getUserInfo()
    }

    // With cached info the views fill at once. Otherwise the async callback refreshes whether or
    // not the request succeeded, and a failure leaves the fields blank.
    private fun updateUserInfo() {
        val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(Cache.getAccount())
        if (userInfo != null) {
            refreshUserInfo()
            return
        }

        // 请求
        NimUIKit.getUserInfoProvider().getUserInfoAsync(Cache.getAccount(), object :
            SimpleCallback<NimUserInfo> {
            override fun onResult(success: Boolean, result: NimUserInfo?, code: Int) {
                refreshUserInfo()
            }
        })
    }

    // NIM passes the changed users, and only an entry for the current account triggers a reload.
    // If the account appears twice, the reload runs twice.
    private val userInfoUpdate = Observer<List<NimUserInfo>> { userInfos ->
        userInfos?.run {
            for (u in this) {
                if (u.account == Cache.getAccount()) {
                    updateUserInfo()
                }
            }
        }
    }

    private fun registerObserver(register: Boolean) {
        NIMClient.getService(UserServiceObserve::class.java)
            .observeUserInfoUpdate(userInfoUpdate, register)
    }

    override fun onDestroy() {
        super.onDestroy()
        registerObserver(false)
    }

    // Receives clicks from the listeners set on clAvatar and clGender in initView.
    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.clAvatar -> {
                /**
                 * 选择头像
                 */
                ImagePickerLauncher.pickImage(
                    this,
                    REQUEST_PICK_ICON,
                    com.normelia.module_im.R.string.set_head_image
                )
            }
            R.id.clGender -> {
                if (userInfo == null) {
                    return
                }
                // 2: 性别编辑项
                UserProfileEditItemActivity.startActivity(
                    this,
                    2,
                    userInfo?.genderEnum?.value?.toString()
                )
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that are cancelled or failed are dropped, and any request code other than
        // REQUEST_PICK_ICON is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_PICK_ICON -> {
                    onPicked(data)
                }
            }
        }
    }

    // Only the first picked image's path is uploaded, and an empty result list does nothing.
    private fun onPicked(data: Intent?) {
        if (data == null) {
            return
        }
        val pictures = data.getSerializableExtra("extra_result_items") as ArrayList<GLImage>
        if (pictures.isNotEmpty()) {
            viewModel.updateUserIcon(pictures[0].path)
        }
    }

}
