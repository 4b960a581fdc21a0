/*
 * Shows the signed-in user's "mine" page: name and type, avatar, app version, message-notification
 * switches, the no-disturb time and the cache size, with a way to clear that cache. initView wires
 * the switches and the clickable rows, and initData fills the version and asks the view model to
 * load the user, whose LiveData is observed here. Each onResume rereads the notification
 * preferences, the no-disturb state and the cache size. Switch taps and the no-disturb screen's
 * result write to UserPreferences and push the same setting to the NIM SDK, so local storage and
 * the SDK stay in step.
 */
package com.normelia.module_main.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.CompoundButton
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.lucene.LuceneService
import com.netease.nimlib.sdk.misc.DirCacheFileType
import com.netease.nimlib.sdk.misc.MiscService
import com.netease.nimlib.sdk.mixpush.MixPushService
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.utils.CommUtils
import com.normelia.module.common.widget.circledialog.TextDialog
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.Cache
import com.normelia.module_im.config.preference.UserPreferences
import com.normelia.module_im.main.activity.NoDisturbActivity
import com.normelia.module_im.uikit.common.ToastHelper
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import com.normelia.module_main.R
import com.normelia.module_main.activity.SettingActivity
import com.normelia.module_main.activity.UserProfileActivity
import com.normelia.module_main.viewModel.MainViewModel
import com.orhanobut.logger.Logger

import java.util.ArrayList

class MineFragment : BaseFragment<MainViewModel>(), CompoundButton.OnCheckedChangeListener {

    companion object {

        /**
         * Request code for NoDisturbActivity; onActivityResult only handles a result that carries
         * this code.
         */
        const val NO_DISTURB_REQ = 291

        fun newInstance(): Fragment {
            return MineFragment()
        }
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun initLayout(): Int = R.layout.main_fragment_mine

    override fun initView(savedInstanceState: Bundle?) {
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<ScrollView>(R.id.scrollView))
        requireView().findViewById<Switch>(R.id.switchMessageNotice).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchNotification_detail).setOnCheckedChangeListener(this)

        requireView().findViewById<ConstraintLayout>(R.id.clClearCache).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clProfile).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clHeader).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clSetting).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clNoDisturb).setOnClickListener(this)

        observe()
    }

    /**
     * The fragment itself is the lifecycle owner, so updates stop when it is no longer active. A
     * null user changes nothing, and the type label is hidden when the type is null or blank.
     */
    private fun observe() {
        viewModel.sysUser.observe(this, Observer<SysUser?> { user ->
            user?.apply {
                requireView().findViewById<TextView>(R.id.tvName).text = this.name
                requireView().findViewById<TextView>(R.id.tvType).text = this.userType
                requireView().findViewById<TextView>(R.id.tvType).visibility =
                    if (this.userType.isNullOrBlank()) View.GONE else View.VISIBLE
            }
        })
    }

    override fun initData() {
        // Falls back to an empty label when no version name is returned.
        requireView().findViewById<TextView>(R.id.tvVersion).text = AppUtils.getAppVersionName() ?: ""
        viewModel.loadSysUser()
    }

    /**
     * The isPressed guard lets only a user's tap act on the switch. The code sets isChecked in
     * several places (SDK callbacks, initImData), and those calls fire this listener too. Without
     * the guard they would send the setting back to the server.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView?.isPressed != true) {
            return
        }
        when (buttonView.id) {
            R.id.switchMessageNotice -> {
                setMessageNotice(isChecked)
            }
            R.id.switchNotification_detail -> {
                // The switch reads "show details" while the stored flag is hideContent, so the
                // value is inverted. Checked means show details, which sends false.
                updateShowPushNoDetail(!isChecked)
            }
        }
    }

    /**
     * Asks the SDK to turn push on or off. Only on success, or on code 2, does it store the new
     * state and toggle local notifications. Every other failure or exception puts the switch back
     * to its state before the tap and shows a toast.
     */
    private fun setMessageNotice(checked: Boolean) {
        val service = NIMClient.getService(MixPushService::class.java)
        service.enable(checked).setCallback(object : RequestCallback<Void?> {
            override fun onSuccess(param: Void?) {
                setToggleNotification(checked)
            }

            override fun onFailed(code: Int) {
                requireView().findViewById<Switch>(R.id.switchMessageNotice).isChecked = !checked
                // Code 2 takes the success path: the switch keeps the requested state and the
                // toggle is applied.
                if (code != 2) {
                    if (code == 416) {
                        requireView().findViewById<Switch>(R.id.switchMessageNotice).isChecked =
                            !checked
                        ToastHelper.showToast(
                            context,
                            com.normelia.module_im.R.string.operation_too_frequent
                        )
                    } else {
                        requireView().findViewById<Switch>(R.id.switchMessageNotice).isChecked =
                            !checked
                        ToastHelper.showToast(
                            context,
                            com.normelia.module_im.R.string.user_info_update_failed
                        )
                    }
                } else {
                    requireView().findViewById<Switch>(R.id.switchMessageNotice).isChecked = checked
                    setToggleNotification(checked)
                }
            }

            override fun onException(exception: Throwable?) {
                requireView().findViewById<Switch>(R.id.switchMessageNotice).isChecked = !checked
                ToastHelper.showToast(context, com.normelia.module_im.R.string.user_info_update_failed)
            }
        })
    }

    /**
     * Saves the preference first, then toggles the SDK. An exception from either is printed, so it
     * never reaches the SDK callback that called this.
     */
    private fun setToggleNotification(checkState: Boolean) {
        try {
            setNotificationToggle(checkState)
            NIMClient.toggleNotification(checkState)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setNotificationToggle(on: Boolean) {
        UserPreferences.setNotificationToggle(on)
    }

    /**
     * Compares the locally saved hideContent with the server's no-detail flag. When they differ,
     * the local value is pushed to the server, and the local value is always returned. Example:
     * local true and server false gives xor true, so true is sent, and initImData leaves the
     * detail switch unchecked.
     */
    private fun getIsShowPushNoDetail(): Boolean {
        val statusBarNotificationConfig: StatusBarNotificationConfig = UserPreferences.getStatusConfig()
        val isLocalNoDetail: Boolean = statusBarNotificationConfig.hideContent

        val mixPushService = NIMClient.getService(MixPushService::class.java)
        val isNoDetail = mixPushService.isPushShowNoDetail()

        // Push the local setting to the server when the two differ
        val isInconsistent = isLocalNoDetail xor isNoDetail
        if (isInconsistent) {
            updateShowPushNoDetail(statusBarNotificationConfig.hideContent)
        }

        return statusBarNotificationConfig.hideContent
    }

    /**
     * Sends the no-detail flag to the SDK. Only on success is it saved into the stored status
     * config, together with the small notification icon, and applied through
     * updateStatusBarNotificationConfig.
     */
    private fun updateShowPushNoDetail(showNoDetail: Boolean) {
        val service = NIMClient.getService(MixPushService::class.java)
        service.setPushShowNoDetail(showNoDetail)
            .setCallback(object : RequestCallbackWrapper<Void?>() {
                override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                    if (code == ResponseCode.RES_SUCCESS.toInt()) {
                        val statusConfig = UserPreferences.getStatusConfig()
                        statusConfig.hideContent = showNoDetail
                        statusConfig.notificationSmallIconId = R.drawable.icon_audio_close
                        UserPreferences.setStatusConfig(statusConfig)
                        NIMClient.updateStatusBarNotificationConfig(statusConfig)
                    } else {
                        // A failure sets the switch back to the state it had before the tap: the
                        // saved setting, which only a success changes.
                        requireView().findViewById<Switch>(R.id.switchNotification_detail).isChecked = !UserPreferences.getStatusConfig().hideContent
                        Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    /**
     * Handles the containers registered with this fragment in initView. The header and profile
     * rows open the same screen, and navigation is skipped when the fragment has no context.
     */
    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.clClearCache -> {
                showClearDialog()
            }
            R.id.clHeader, R.id.clProfile -> {
                context?.let { UserProfileActivity.start(it) }
            }
            R.id.clSetting -> {
                context?.let { SettingActivity.start(it) }
            }
            R.id.clNoDisturb -> {
                startNoDisturb()
            }
        }
    }

    /**
     * Passes the current label text and the stored status config to NoDisturbActivity. The user's
     * choice comes back through onActivityResult.
     */
    private fun startNoDisturb() {
        val intent = Intent()
        intent.putExtra("EXTRA_TIME", noDisturbTime)
        intent.putExtra("EXTRA_CONFIG", UserPreferences.getStatusConfig())
        intent.setClass(context, NoDisturbActivity::class.java)
        startActivityForResult(
            intent,
            NO_DISTURB_REQ
        )
    }

    /**
     * Clearing happens only when the positive button is pressed. The negative button has no
     * listener.
     */
    private fun showClearDialog() {
        TextDialog.Builder()
            .setTitle("提示")
            .setText("清除后，图片、视频等多媒体消息需要重新下载查看。确定清除？")
            .setNegative("取消", null)
            .setPositive("确定", object : View.OnClickListener {
                override fun onClick(v: View?) {
                    clearSDKDirCache()
                }
            })
            .setTitleColor(
                ContextCompat.getColor(requireContext(), R.color.text_color_black)
            )
            .setTextColor(
                ContextCompat.getColor(requireContext(), R.color.text_color_black)
            )
            .setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.page_item_bg)
            )
            .setNegativeTextColor(
                ContextCompat.getColor(requireContext(), R.color.text_color_black)
            )
            .show(parentFragmentManager)
    }

    /**
     * Asks the SDK to clear its cached media types, then deletes this app's own file directory.
     * That directory's image entries are also removed from MediaStore. The local delete runs right
     * after the request is sent and does not wait for the SDK callback.
     */
    private fun clearSDKDirCache() {
        val types = ArrayList<DirCacheFileType>()
        types.add(DirCacheFileType.AUDIO)
        types.add(DirCacheFileType.THUMB)
        types.add(DirCacheFileType.IMAGE)
        types.add(DirCacheFileType.VIDEO)
        types.add(DirCacheFileType.OTHER)
        NIMClient.getService(MiscService::class.java).clearDirCache(types, 0, 0)
            .setCallback(object : RequestCallbackWrapper<Void?>() {
                override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                    // Only a success resets the size label to zero, without measuring again; a
                    // failure says so and leaves the label.
                    if (code != ResponseCode.RES_SUCCESS.toInt()) {
                        context?.let { Toast.makeText(it, "清除缓存失败", Toast.LENGTH_SHORT).show() }
                        return
                    }
                    context?.let { Toast.makeText(it, "清除缓存成功！", Toast.LENGTH_SHORT).show() }
                    requireView().findViewById<TextView>(R.id.tvCache).text = "0.00 M"
                }
            })

        // This directory is also counted in getIndexCacheSize, so the next onResume measures it
        // again.
        FileUtils.deleteAllInDir(CommUtils.getFileRootDirectory())

        this.activity?.let { updateFileFromDatabase(it, CommUtils.getFileRootDirectory()) }
    }

    /**
     * Deletes MediaStore image rows whose DATA path begins with filePath. The trailing % makes the
     * LIKE a prefix match. The number of deleted rows is only logged.
     */
    private fun updateFileFromDatabase(context: Context, filePath: String) {
        val where = MediaStore.Images.Media.DATA + " like ?"
        val deletedRows = context.contentResolver.delete(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            where,
            arrayOf("$filePath%")
        )
        Logger.i(deletedRows.toString())
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here, instead of once in initView, picks up changes made on other screens
        // (settings, no disturb) each time the page comes back.
        initImData()
    }

    private fun initImData() {
        requireView().findViewById<HeadImageView>(R.id.ivAvatar).loadBuddyAvatar(Cache.getAccount())
        requireView().findViewById<Switch>(R.id.switchMessageNotice).isChecked = UserPreferences.getNotificationToggle()
        requireView().findViewById<Switch>(R.id.switchNotification_detail).isChecked = !getIsShowPushNoDetail()
        // The label is "begin到end" only when a config exists and its downtime toggle is on.
        // Otherwise it is the no_open string.
        noDisturbTime =
            if (UserPreferences.getStatusConfig() != null && UserPreferences.getStatusConfig().downTimeToggle) {
                String.format(
                    "%s到%s",
                    UserPreferences.getStatusConfig().downTimeBegin,
                    UserPreferences.getStatusConfig().downTimeEnd
                )
            } else {
                getString(R.string.no_open)
            }
        requireView().findViewById<TextView>(R.id.tvNoDisturb).text = noDisturbTime

        requireView().findViewById<TextView>(R.id.tvCache).text = "${getIndexCacheSize()}M"
    }

    /**
     * Adds the Lucene index cache to the size of the app's file directory and converts the total
     * to megabytes with two decimals. Example: 1,572,864 bytes / 1,048,576 = 1.5, shown as "1.50".
     * Any minus sign is removed from the formatted text.
     */
    private fun getIndexCacheSize(): String {
        val luceneService = NIMClient.getService(LuceneService::class.java)
        val cacheSize = luceneService.cacheSize + FileUtils.getLength(CommUtils.getFileRootDirectory())
        return String.format("%.2f", cacheSize.toFloat() / (1024 * 1024)).replace("-", "")
    }

    /**
     * Holds the no-disturb label text. initImData and setNoDisturbTime write it, and
     * startNoDisturb passes it on as EXTRA_TIME.
     */
    var noDisturbTime: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is ignored if it is cancelled, has another request code, or carries no data.
        if (resultCode == Activity.RESULT_OK && requestCode == NO_DISTURB_REQ) {
            if (data == null) {
                return
            }
            setNoDisturbTime(data)
        }
    }

    /**
     * When EXTRA_ISCHECKED is missing it counts as off. Off clears begin and end and shows the
     * setting_close string. On copies the returned start and end times and shows them as
     * "begin到end". The toggle is saved on its own and inside the status config, and the config is
     * then saved and applied to the SDK.
     */
    private fun setNoDisturbTime(data: Intent) {
        var checked: Boolean = data.getBooleanExtra("EXTRA_ISCHECKED", false)
        noDisturbTime = getString(R.string.setting_close)
        val statusConfig = UserPreferences.getStatusConfig()

        if (checked) {
            statusConfig.downTimeBegin = data.getStringExtra("EXTRA_START_TIME")
            statusConfig.downTimeEnd = data.getStringExtra("EXTRA_END_TIME")
            noDisturbTime = String.format(
                "%s到%s",
                statusConfig.downTimeBegin,
                statusConfig.downTimeEnd
            )
        } else {
            statusConfig.downTimeBegin = null
            statusConfig.downTimeEnd = null
        }
        requireView().findViewById<TextView>(R.id.tvNoDisturb).text = noDisturbTime
        UserPreferences.setDownTimeToggle(checked)
        statusConfig.downTimeToggle = checked

        UserPreferences.setStatusConfig(statusConfig)
        NIMClient.updateStatusBarNotificationConfig(statusConfig)
    }
}
