/*
 * A password-change screen with old, new and confirm fields. Eye icons switch the new and confirm
 * fields between masked and plain text, and the button checks the input before handing it to
 * ChangePasswordViewModel. The overridden hooks supply the view model class, the layout and the
 * title. initView sends clicks on the two icons and the button to onWidgetClick and starts
 * observing updateSuccess. A true result there shows a success prompt.
 */
package com.normelia.module_main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.ClearEditText
import com.normelia.module_main.R
import com.normelia.module_main.params.ParamsChangePassword
import com.normelia.module_main.viewModel.ChangePasswordViewModel

class ChangePasswordActivity : BaseActivity<ChangePasswordViewModel>() {

    //  密码是否明文显示
    private var isNewPwdVisible = false
    /**
     * Each flag belongs to one field and flips on every tap of that field's eye icon. Both start
     * false, so the first tap switches a field to plain text.
     */
    private var isConfirmPwdVisible = false

    companion object {
        /**
         * Uses a bare Intent with no extras, because nothing in this screen reads any.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }

    override fun getViewModelClass(): Class<ChangePasswordViewModel> {
        return ChangePasswordViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.main_activity_change_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<View>(R.id.ivEyeNew).setOnClickListener(this)
        findViewById<View>(R.id.ivEyeConfirm).setOnClickListener(this)
        findViewById<View>(R.id.btnChangePwd).setOnClickListener(this)
        observe()
    }
    private fun observe() {
        viewModel.updateSuccess.observe(this, Observer {
            // Compares with true, so a null or false value is ignored and only a successful update
            // shows the prompt.
            if (it == true) {
                showSuccessPrompt("修改成功",true)

            }
        })
    }
    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.ivEyeNew -> {
                isNewPwdVisible = !isNewPwdVisible
                // The cursor position is saved before inputType changes, because setting inputType
                // can move the cursor. It is put back once the new type is set.
                val pos = findViewById<ClearEditText>(R.id.etNewPassword).selectionStart
                if (isNewPwdVisible) {
                    findViewById<ImageView>(R.id.ivEyeNew)
                        .setImageResource(R.drawable.main_app_icon_eye_open)
                    // Visible-password variation shows plain text; the else branch restores
                    // password masking.
                    findViewById<ClearEditText>(R.id.etNewPassword).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    findViewById<ImageView>(R.id.ivEyeNew)
                        .setImageResource(R.drawable.main_app_icon_eye_close)
                    findViewById<ClearEditText>(R.id.etNewPassword).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                findViewById<ClearEditText>(R.id.etNewPassword).setSelection(pos)
            }
            // This is the same toggle as the new-password field, applied to the confirm field with
            // its own flag and icon.
            R.id.ivEyeConfirm -> {
                isConfirmPwdVisible = !isConfirmPwdVisible
                val pos = findViewById<ClearEditText>(R.id.etConfirmPassword).selectionStart
                if (isConfirmPwdVisible) {
                    findViewById<ImageView>(R.id.ivEyeConfirm)
                        .setImageResource(R.drawable.main_app_icon_eye_open)
                    findViewById<ClearEditText>(R.id.etConfirmPassword).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    findViewById<ImageView>(R.id.ivEyeConfirm)
                        .setImageResource(R.drawable.main_app_icon_eye_close)
                    findViewById<ClearEditText>(R.id.etConfirmPassword).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                findViewById<ClearEditText>(R.id.etConfirmPassword).setSelection(pos)
            }
            R.id.btnChangePwd -> {
                // All three values are trimmed. Input made only of spaces then counts as empty,
                // and leading or trailing spaces are not sent as part of a password.
                val oldPassword = findViewById<ClearEditText>(R.id.etOldPassword).text.toString().trim()
                val newPassword = findViewById<ClearEditText>(R.id.etNewPassword).text.toString().trim()
                val confirmPassword = findViewById<ClearEditText>(R.id.etConfirmPassword).text.toString().trim()
                // The checks run in a fixed order and stop at the first failure with a toast:
                // empty old, empty new, empty confirm, mismatch, then new equal to old. For
                // example, old "abc", new "abc" and confirm "abc" passes the mismatch check and is
                // rejected by the last one.
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (newPassword != confirmPassword) {
                    Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show()
                    return
                }
                if (oldPassword == newPassword) {
                    Toast.makeText(this, "新旧密码一致，请重新输入", Toast.LENGTH_SHORT).show()
                    return
                }

                // Only input that passes every check gets here. The outcome comes back through
                // updateSuccess, which observe() watches.
                viewModel.updatePassword(ParamsChangePassword(oldPassword, newPassword))
            }
        }
    }

    override fun initData() {
        setTitle("修改密码")
    }
}
