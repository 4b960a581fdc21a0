/*
 * Shows one user's profile, found by the account id passed in the launching intent, and lets the
 * viewer chat with them, add or remove them as a friend, or call a shown phone number. initData
 * makes sure the user's info is cached, then refreshUserType parses its JSON extension into
 * UserExt and asks the view model for profile data. The observer set up in observe() then fills in
 * the fields for teachers, parents or students. The chat, add and remove buttons are set from
 * FriendService on resume, after a successful add, and whenever the contact observer registered in
 * initData fires; onDestroy unregisters it.
 */
package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.google.gson.Gson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.normelia.module.common.activity.showInputDialog
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.enums.UserTypeEnum
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.Cache
import com.normelia.module_im.R
import com.normelia.module_im.main.viewModel.PersonalInfoViewModel
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.api.model.contact.ContactChangedObserver
import com.normelia.module_im.uikit.business.session.model.UserExt
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import com.normelia.module_im.uikit.common.util.sys.NetworkUtil

class PersonalInfoActivity : BaseActivity<PersonalInfoViewModel>() {

    /**
     * Read once on first use; if the extra is missing this becomes an empty string, and that empty
     * id is still passed to the avatar, user-info, friend and session calls below.
     */
    val userGuid: String by lazy { intent?.getStringExtra("key_user_guid") ?: "" }
    /**
     * Stays empty until refreshUserType stores the parsed type. The personalInfo observer reads it
     * to choose which layout branch to fill, so it must be set before the view model posts data.
     */
    var personalType: String = ""

    companion object {
        /**
         * Builds the intent with the same "key_user_guid" extra that userGuid reads back.
         */
        fun start(context: Context, guid: String) {
            Intent(context, PersonalInfoActivity::class.java).apply {
                putExtra("key_user_guid", guid)
            }.run { context.startActivity(this) }
        }
    }

    override fun getViewModelClass(): Class<PersonalInfoViewModel> =
        PersonalInfoViewModel::class.java

    override fun initLayout(): Int {
        return R.layout.im_activity_personal_info
    }

    /**
     * Registers the contact observer here; onDestroy is the matching unregister. If the user is
     * not cached yet, the async fetch's callback calls refreshUserType whether or not it
     * succeeded. If the user is still not cached at that point, refreshUserType simply does
     * nothing.
     */
    override fun initData() {
        setTitle("个人信息")
        findViewById<HeadImageView>(R.id.ivAvatar).loadBuddyAvatar(userGuid)
        registerObserver(true)

        if (NimUIKit.getUserInfoProvider().getUserInfo(userGuid) == null) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(userGuid, object :
                SimpleCallback<UserInfo?> {
                override fun onResult(success: Boolean, result: UserInfo?, code: Int) {
                    refreshUserType()
                }
            })
        } else {
            refreshUserType()
        }
    }

    /**
     * Proceeds only when the cached info is a NimUserInfo with a non-null extension. Otherwise the
     * name and type views are left untouched and no profile request is made.
     */
    private fun refreshUserType() {
        val nimUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(userGuid)
        if (nimUserInfo is NimUserInfo) {
            val userExt = nimUserInfo.extension
            if (userExt != null) {
                val userExtEntity = Gson().fromJson(userExt, UserExt::class.java)
                val userType = userExtEntity.type
                // A blank type hides the label but is still stored and sent to getPersonalInfo.
                findViewById<TextView>(R.id.tvType).visibility =
                    if (userType.isBlank()) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.tvType).text = userType
                findViewById<TextView>(R.id.tvName).text = nimUserInfo.name
                // Stored before the view model call so that the observer's branch choice sees this
                // type and not the empty initial value.
                this.personalType = userType

                viewModel.getPersonalInfo(userType, userGuid)

            }
        }
    }

    /**
     * Re-checks friendship each time the screen returns to the foreground, so the buttons reflect
     * changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        updateUserOperatorView()
    }

    /**
     * Unregisters before super so the observer cannot call into a destroyed activity.
     */
    override fun onDestroy() {
        registerObserver(false)
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The activity itself is the click listener; clicks arrive in onWidgetClick and are
        // dispatched by view id.
        findViewById<TextView>(R.id.tvSendMsg).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAddFriend).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.llPhone).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRemoveFriend).setOnClickListener(this)

        observe()

        OverScrollDecoratorHelper.setUpOverScroll(findViewById<NestedScrollView>(R.id.scrollView))
    }

    /**
     * Null emissions are ignored. Each non-null emission first clears llContainer, so repeated
     * emissions replace the student or guardian rows instead of adding more.
     */
    private fun observe() {
        viewModel.personalInfo.observe(this, {
            if (it != null) {
                findViewById<LinearLayout>(R.id.llContainer).removeAllViews()

                // A `when` statement with no else: any type other than these three leaves the
                // views as they were.
                when (UserTypeEnum.getUserType(personalType)) {
                    UserTypeEnum.TEACHER -> {
                        findViewById<TextView>(R.id.tvUserName).text = it.teacherData.teacherName
                        findViewById<ConstraintLayout>(R.id.llClass).visibility = View.GONE
                        // A teacher's phone row is shown whenever the number is non-blank. The
                        // parent and student branches also hide it when isTeacher() is false.
                        findViewById<ConstraintLayout>(R.id.llPhone).visibility =
                            if (it.teacherData.phoneNumber.isBlank()) View.GONE else View.VISIBLE
                        findViewById<TextView>(R.id.tvPhone).text = it.teacherData.phoneNumber
                    }
                    UserTypeEnum.PARENT -> {
                        findViewById<TextView>(R.id.tvUserName).text = it.parentData.parentName
                        findViewById<ConstraintLayout>(R.id.llClass).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.llPhone).visibility =
                            if (it.parentData.phoneNumber.isBlank() || !isTeacher()) View.GONE else View.VISIBLE
                        findViewById<TextView>(R.id.tvPhone).text = it.parentData.phoneNumber
                        // Adds one inflated row per student to llContainer; an empty list leaves
                        // the container empty.
                        it.parentData.studentUserInfoList.forEach {
                            val view = LayoutInflater.from(findViewById<LinearLayout>(R.id.llContainer).context)
                                .inflate(R.layout.im_item_student_layout, null)
                            val tvUserName = view.findViewById<TextView>(R.id.tvUserName)
                            val tvClass = view.findViewById<TextView>(R.id.tvClass)
                            tvUserName.text = it.studentName
                            tvClass.text = it.className
                            findViewById<LinearLayout>(R.id.llContainer).addView(view)
                        }
                    }
                    UserTypeEnum.STUDENT -> {
                        findViewById<TextView>(R.id.tvUserName).text = it.studentData.studentName
                        findViewById<ConstraintLayout>(R.id.llClass).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvClass).text = it.studentData.className
                        findViewById<ConstraintLayout>(R.id.llPhone).visibility =
                            if (it.studentData.phoneNumber.isBlank() || !isTeacher()) View.GONE else View.VISIBLE
                        findViewById<TextView>(R.id.tvPhone).text =
                            it.studentData.phoneNumber

                        // Guardian rows are built only when isTeacher() is true. Each row's phone
                        // area calls that guardian's own number.
                        if (isTeacher()) {
                            it.studentData.parentUserInfoList.forEach {
                                val view = LayoutInflater.from(findViewById<LinearLayout>(R.id.llContainer).context)
                                    .inflate(R.layout.im_item_guardian_layout, null)
                                val tvName = view.findViewById<TextView>(R.id.tvGuardian)
                                val tvPhone = view.findViewById<TextView>(R.id.tvGuardianPhone)
                                val clPhone = view.findViewById<ConstraintLayout>(R.id.clGuardianPhone)
                                tvName.text = it.parentName
                                tvPhone.text = it.phoneNumber
                                findViewById<LinearLayout>(R.id.llContainer).addView(view)
                                // Reads the number from the row's text view at click time, not
                                // from the list item.
                                clPhone.setOnClickListener {
                                    callPhone(tvPhone.text.toString())
                                }
                            }
                        }
                    }
                }

            }
        })
    }

    /**
     * Only two states exist, and send-message is visible in both. For example, a friend shows send
     * and remove; a non-friend shows send and add.
     */
    private fun updateUserOperatorView() {
        val isMyFriend =
            NIMClient.getService(FriendService::class.java).isMyFriend(userGuid)
        if (isMyFriend) {
            findViewById<TextView>(R.id.tvSendMsg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAddFriend).visibility = View.GONE
            findViewById<TextView>(R.id.tvRemoveFriend).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvSendMsg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAddFriend).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRemoveFriend).visibility = View.GONE
        }
    }


    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.tvSendMsg -> onChat()
            R.id.tvAddFriend -> {
                onAddFriendByVerify()
            }
            R.id.llPhone -> {
                // The phone row is hidden when the number is blank, so this normally dials the
                // number shown in tvPhone.
                findViewById<TextView>(R.id.tvPhone).text?.toString()?.run {
                    callPhone(this)
                }
            }
            R.id.tvRemoveFriend -> onRemoveFriend()
        }
    }


    /**
     * Checks the network before asking for confirmation. The delete request starts only after the
     * dialog's confirm action runs, and success closes this screen.
     */
    private fun onRemoveFriend() {
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show()
            return
        }

        showTextDialog(getString(R.string.remove_friend)) {
            showProgress()
            NIMClient.getService(FriendService::class.java).deleteFriend(userGuid)
                .setCallback(object : RequestCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        hideProgress()
                        Toast.makeText(
                            this@PersonalInfoActivity,
                            R.string.remove_friend_success,
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }

                    override fun onFailed(code: Int) {
                        hideProgress()
                        // Code 408 shows the same network message as the offline check; any other
                        // code is shown raw as "on failed:<code>".
                        if (code == 408) {
                            Toast.makeText(
                                this@PersonalInfoActivity,
                                R.string.network_is_not_available,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@PersonalInfoActivity,
                                "on failed:$code",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // Exceptions only dismiss the progress indicator, with no message to the user.
                    override fun onException(exception: Throwable?) {
                        hideProgress()
                    }
                })
        }
    }

    private fun onChat() {
        SessionHelper.startP2PSession(this, userGuid)
    }

    /**
     * This path always passes addDirectly = false, so requests sent from here are VERIFY_REQUEST
     * and carry the text typed in the dialog.
     */
    private fun onAddFriendByVerify() {
        showInputDialog(getString(R.string.add_friend_verify_tip), "") {
            doAddFriend(it, false)
        }
    }

    /**
     * Guards run in order: the network check first, then a block on adding one's own account
     * (skipped when userGuid is empty), then the request.
     */
    private fun doAddFriend(msg: String, addDirectly: Boolean) {
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (!TextUtils.isEmpty(userGuid)) {
            if (userGuid == Cache.getAccount()) {
                Toast.makeText(this, "不能加自己为好友", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // For example, addDirectly = true gives DIRECT_ADD and the success toast "添加好友成功"; false
        // gives VERIFY_REQUEST and the "request sent" toast.
        val type: VerifyType =
            if (addDirectly) VerifyType.DIRECT_ADD else VerifyType.VERIFY_REQUEST
        showProgress()
        val data = AddFriendData(userGuid, type, msg)
        NIMClient.getService(FriendService::class.java).addFriend(data)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    hideProgress()
                    // The buttons follow whatever FriendService reports at this moment, so after a
                    // verify request the add button stays until the friendship is reported.
                    updateUserOperatorView()
                    if (type == VerifyType.DIRECT_ADD) {
                        Toast.makeText(
                            this@PersonalInfoActivity,
                            "添加好友成功",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@PersonalInfoActivity,
                            "添加好友请求发送成功",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailed(code: Int) {
                    hideProgress()
                    if (code == 408) {
                        Toast.makeText(
                            this@PersonalInfoActivity,
                            R.string.network_is_not_available,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@PersonalInfoActivity,
                            "on failed:$code",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onException(exception: Throwable?) {
                    hideProgress()
                }
            })
    }


    /**
     * 注册监听
     */
    private fun registerObserver(register: Boolean) {
        // The same observer instance is passed for both registering and unregistering; the flag
        // selects which one.
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
    }

    /**
     * Every callback ignores the account list and re-reads friendship for userGuid, so any contact
     * or blacklist change refreshes the buttons.
     */
    internal var friendDataChangedObserver: ContactChangedObserver =
        object : ContactChangedObserver {
            override fun onAddedOrUpdatedFriends(account: List<String>) {
                updateUserOperatorView()
            }

            override fun onDeletedFriends(account: List<String>) {
                updateUserOperatorView()
            }

            override fun onAddUserToBlackList(account: List<String>) {
                updateUserOperatorView()
            }

            override fun onRemoveUserFromBlackList(account: List<String>) {
                updateUserOperatorView()
            }
        }

}
