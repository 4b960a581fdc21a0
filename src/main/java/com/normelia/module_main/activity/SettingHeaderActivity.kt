/*
 * Lets the user pick an avatar and nickname, then sends them through the view model and moves on
 * to the main screen. When the view model publishes a user, the header shows a default drawable
 * chosen by user type and gender. Tapping the header opens the image picker, and the result comes
 * back through onActivityResult to be previewed. Save needs a non-blank name and uploads the
 * picked image or the default drawable; Skip uploads only the default drawable. The view model's
 * showDialog drives the progress dialog, and a true uploadType leads to the main route.
 */
package com.normelia.module_main.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.enums.GenderEnum
import com.normelia.module.common.enums.UserTypeEnum
import com.normelia.module.common.model.SysUser
import com.normelia.module_im.Cache
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.common.media.imagepicker.ImagePickerLauncher
import com.normelia.module_im.uikit.common.media.model.GLImage
import com.normelia.module_main.R
import com.normelia.module_main.viewModel.SettingHeaderViewModel

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.ArrayList

class SettingHeaderActivity : BaseActivity<SettingHeaderViewModel>() {
    /**
     * Drawable id of the current default avatar; it stays 0 until sysUser emits a non-null user,
     * and both Skip and Save without a picked image render whatever value it holds.
     */
    var defaultResource = 0

    override fun getViewModelClass(): Class<SettingHeaderViewModel> =
        SettingHeaderViewModel::class.java

    override fun initLayout(): Int = R.layout.main_activity_setting_header

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        fullScreen(false)
        observe()
        findViewById<TextView>(R.id.tvJump).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlHeader).setOnClickListener(this)
    }

    private fun observe() {
        // Null users are ignored, so the header keeps the layout's image until a user arrives.
        viewModel.sysUser.observe(this) {
            if (it != null)
                setDefaultAvatar(it)
        }
        viewModel.showDialog.observe(this) {
            if (it) {
                // Cancelling the progress dialog asks the view model to cancel the upload, passing
                // a string resource id.
                showProgress("正在更新") {
                    viewModel.cancelUpload(com.normelia.module_im.R.string.team_update_cancel)
                }
            } else
                hideProgress()
        }
        // Only true navigates away; false keeps the user on this screen.
        viewModel.uploadType.observe(this) {
            if (it) {
                startMain()
            }
        }
    }

    private fun setDefaultAvatar(it: SysUser) {
        defaultResource = getDefaultResource(it)
        findViewById<CircleImageView>(R.id.ivHeader).setImageResource(defaultResource)
    }

    /**
     * User type selects the group and gender selects the drawable, for example TEACHER with FEMALE
     * gives the teacher_female drawable; both whens are expressions without else, so a new enum
     * constant will not compile until a branch is added here.
     */
    private fun getDefaultResource(sysUser: SysUser): Int =
        when (UserTypeEnum.getUserType(sysUser.userType)) {
            UserTypeEnum.STUDENT -> {
                when (GenderEnum.getGender(sysUser.gender)) {
                    GenderEnum.MALE -> R.drawable.main_setting_header_student_male
                    GenderEnum.FEMALE -> R.drawable.main_setting_header_student_female
                }
            }
            UserTypeEnum.TEACHER -> {
                when (GenderEnum.getGender(sysUser.gender)) {
                    GenderEnum.MALE -> R.drawable.main_setting_header_teacher_male
                    GenderEnum.FEMALE -> R.drawable.main_setting_header_teacher_female
                }
            }
            UserTypeEnum.PARENT -> {
                when (GenderEnum.getGender(sysUser.gender)) {
                    GenderEnum.MALE -> R.drawable.main_setting_header_parent_male
                    GenderEnum.FEMALE -> R.drawable.main_setting_header_parent_female
                }
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so this relies on onPicked returning early on null data and
        // skipping an empty list.
        if (requestCode == REQUEST_PICK_ICON) {
            onPicked(data)
        }
    }

    /**
     * Path of the picked image; null or blank makes Save fall back to the default avatar.
     */
    var imagePath: String? = null
    private fun onPicked(data: Intent?) {
        data ?: return
        // Only the first picked item is used, and each new pick overwrites the previous path and
        // preview.
        val pickBack = data.getSerializableExtra("extra_result_items") as ArrayList<GLImage>
        if (pickBack.isNotEmpty()) {
            imagePath = pickBack[0].path
            Glide.with(this).load(File(imagePath)).into(findViewById<CircleImageView>(R.id.ivHeader))
        }
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            // The request code routes the picker result back to onActivityResult.
            R.id.rlHeader -> ImagePickerLauncher.pickImage(this, REQUEST_PICK_ICON, R.string.main_setting_header)
            R.id.tvSave -> {
                val etUserName = findViewById<EditText>(R.id.etUserName)
                // isNullOrBlank also rejects a name made only of whitespace.
                if (etUserName.text.toString().isNullOrBlank()) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                if (imagePath.isNullOrBlank()) {
                    // No picked image: upload the default avatar together with the name
                    Glide.with(this).asBitmap().load(defaultResource).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                            val savedPath = saveImageToGallery(this@SettingHeaderActivity, resource)
                            viewModel.settingUserInfo(savedPath, findViewById<EditText>(R.id.etUserName).text.toString())
                        }
                    })
                } else {
                    viewModel.settingUserInfo(imagePath ?: "", findViewById<EditText>(R.id.etUserName).text.toString())
                }
            }
            R.id.tvJump -> {
                // Skip renders the default drawable to a bitmap, uploads the path returned by
                // saveImageToGallery through updateUserIcon, and sends no nickname.
                Glide.with(this).asBitmap().load(defaultResource).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                        val savedPath = saveImageToGallery(this@SettingHeaderActivity, resource)
                        viewModel.updateUserIcon(savedPath)
                    }
                })
            }
        }
    }

    fun startMain() {
        // finish removes this screen so Back from the main screen does not return here.
        ARouter.getInstance().build("/main/Main").navigation()
        finish()
    }

    override fun initData() {
        // Loading the user makes the observer set the default avatar; the name field is pre-filled
        // from the IM user info for the cached account, or left empty.
        viewModel.loadSysUser()
        val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(Cache.getAccount())
        findViewById<EditText>(R.id.etUserName).setText(userInfo?.name ?: "")
    }

    companion object {
        /**
         * Shared by pickImage and onActivityResult to match the picker result.
         */
        const val REQUEST_PICK_ICON = 104

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingHeaderActivity::class.java))
        }
    }
}
