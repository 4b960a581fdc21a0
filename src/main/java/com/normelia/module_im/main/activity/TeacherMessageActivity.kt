/*
 * Shows a team session's teacher messages, with a side drawer for choosing which teachers to show.
 * After the views are set up, initData fetches the team members for sessionId. updateTeamMember
 * then loads their user info and keeps only members whose profile extension marks them as
 * teachers. Those teachers fill the drawer's checkbox list, and their accounts are passed to a new
 * TeacherMessageFragment. Confirming in the drawer sends the checked accounts to the view model.
 * While the screen is resumed, a proximity sensor switches audio between earpiece and speaker.
 */
package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.main.fragment.TeacherMessageFragment
import com.normelia.module_im.main.viewModel.TeacherMessageViewModel
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.api.model.user.UserInfoObserver
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.preference.UserPreferences
import com.normelia.module_im.uikit.business.session.audio.MessageAudioControl
import com.normelia.module_im.uikit.business.session.model.UserExt
import com.orhanobut.logger.Logger

import org.jetbrains.anko.setTextColorResource

class TeacherMessageActivity : BaseActivity<TeacherMessageViewModel>() {
    companion object {
        const val ACCOUNT = "arg_account"
        /**
         * The session id travels under the ACCOUNT extra, and sessionId reads it back from there.
         */
        fun start(context: Context, sessionId: String) {
            val intent = Intent(context, TeacherMessageActivity::class.java)
            intent.putExtra(ACCOUNT, sessionId)
            context.startActivity(intent)
        }
    }

    /**
     * 感应器管理
     */
    private var sensorManager: SensorManager? = null

    /**
     * 距离感应器
     */
    private var proximitySensor: Sensor? = null

    /**
     * Held in a field so that onDestroy can unregister the same instance that initData registered.
     */
    private var userInfoObserver:UserInfoObserver?=null

    /**
     * Backing data for the drawer list. updateTeamMember clears and refills this object in place
     * rather than assigning a new list, and then notifies the adapter.
     */
    var list = ArrayList<UserItem>()

    /**
     * Built on first use, which is when initView attaches it to the RecyclerView.
     */
    val adapter by lazy {
        object : CommAdapter<UserItem>(
            this,
            R.layout.im_teacher_list_item,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: UserItem?, position: Int) {
                super.convert(holder, t, position)
                holder?.let {
                    val tvName = it.getView<TextView>(R.id.tvName)
                    val ivSelected = it.getView<ImageView>(R.id.ivSelected)
                    t?.let {
                        tvName.text = it.nickName
                        // A checked row gets the theme colour and a checked box. Any other row
                        // gets black text and an empty box.
                        tvName.setTextColorResource(if (it.selected) R.color.theme else R.color.text_color_black)
                        ivSelected.setImageResource(if (it.selected) R.drawable.comm_checkbox_checked else R.drawable.comm_checkbox_unchecked)
                    }
                }
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
                // The selection lives in each UserItem, not in the adapter. A tap flips that flag
                // and redraws only that row. Nothing is sent until the confirm button reads the
                // flags.
                datas[position].let {
                    it.selected = !it.selected
                    notifyItemChanged(position)
                }
            }

        }
    }

    /**
     * 距离传感器监听, 切换听筒/扬声器模式
     */
    private val sensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {

            // Only an exact reading of 0 counts as near and forces earpiece mode. Any other
            // reading, such as 5.0, restores whatever mode the user preference holds.
            if (0.0f == event.values[0]) {
                // 贴近手机
                MessageAudioControl.getInstance(this@TeacherMessageActivity).setEarPhoneModeEnable(true)
            } else {
                // 远离手机
                MessageAudioControl.getInstance(this@TeacherMessageActivity).setEarPhoneModeEnable(
                    UserPreferences.isEarPhoneModeEnable()
                )
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }

    /**
     * Resolved once, on first access. If the extra is missing it becomes an empty string, which is
     * still passed to the team and fragment calls.
     */
    val sessionId: String by lazy {
        intent?.getStringExtra(ACCOUNT) ?: ""
    }

    override fun onResume() {
        super.onResume()
        // 注册距离传感器
        if (sensorManager != null && proximitySensor != null) {
            sensorManager?.registerListener(
                sensorEventListener, proximitySensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // 移除距离传感器
        if (sensorManager != null && proximitySensor != null) {
            sensorManager?.unregisterListener(sensorEventListener)
        }
    }

    private fun initSensor() {
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (sensorManager != null) {
            // Fills the fields that onResume and onPause check before touching the listener.
            proximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        }
    }

    override fun getViewModelClass(): Class<TeacherMessageViewModel> {
        return TeacherMessageViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_activity_teacher_message
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Sets up the sensor fields that the later onResume registration depends on.
        initSensor()
        findViewById<ImageView>(R.id.ivMenu).setOnClickListener(this)
        // Swaps the menu icon so it always matches the drawer's open or closed state, however the
        // drawer was moved.
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(object :
            DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                Logger.i(newState.toString())
            }

            override fun onDrawerClosed(drawerView: View) {
                findViewById<ImageView>(R.id.ivMenu).setImageResource(R.drawable.im_teacher_message_menu_unchecked)
            }

            override fun onDrawerOpened(drawerView: View) {
                findViewById<ImageView>(R.id.ivMenu).setImageResource(R.drawable.im_teacher_message_menu)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

        })


        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this@TeacherMessageActivity)
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.ivMenu -> {
                // The menu icon toggles the drawer that slides in from the end edge.
                if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.END)) {
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.END)
                } else {
                    findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.END)
                }
            }
            R.id.tvConfirm -> {
                // Collects the accounts of the checked rows. For example, with three teachers and
                // only the second checked, this gives one userGuid. With none checked, an empty
                // list is still passed on.
                val list = adapter.datas.filter { it.selected }.map { it.userGuid }
                viewModel.changeSelectedIds(list)

                // The drawer closes whether or not anything was checked.
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.END)
            }
        }
    }

    override fun initData() {
        setTitle("教师发言")

        // The observer is registered before the member request starts.
        registerUserInfoChangedObserver(true)
        requestData()

    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy. The registered flag is false here.
        registerUserInfoChangedObserver(false)
        super.onDestroy()
    }


    /**
     * The observer is created at most once and then reused. When unregistering, the call returns
     * early if no observer was ever created.
     */
    private fun registerUserInfoChangedObserver(register: Boolean) {
        if (register) {
            if (userInfoObserver == null) {
                // 用户资料变更时不做处理
                userInfoObserver = UserInfoObserver { }
            }
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver!!, true)
        } else {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver ?: return, false)
        }


    }


    private fun updateTeamMember(members: List<TeamMember>?) {
        // A non-empty list, or null, passes this guard. Null becomes an empty account list and is
        // still queried, although requestData only ever passes a non-empty list.
        if (members!=null&&members.isEmpty()) {
            return
        }
        var accounts = members?.map { it.account } ?: ArrayList()
        NimUIKit.getUserInfoProvider().getUserInfoAsync(accounts, SimpleCallback<List<UserInfo>> { success, result, code ->
                if (success) {
                    // 只保留用户类型为老师的成员
                    val teachers =
                        result.filter { val extensionJson = (it as NimUserInfo).extension
                        var userExt: UserExt? = null
                        if (extensionJson != null) {
                            userExt = Gson().fromJson<UserExt>(extensionJson, UserExt::class.java)
                        }
                        // A member counts as a teacher only when its extension JSON parses to a
                        // UserExt whose type equals "老师". Members with no extension are
                        // dropped.
                        userExt != null && userExt.type == "老师"
                    }
                    // A teacher with no name is shown with an empty label but keeps their account.
                    var userItems = teachers.map {
                        UserItem(it.name ?: "", it.account)
                    }
                    // Replacing the contents clears any earlier checkbox state, because new
                    // UserItem objects are created each time.
                    list.clear()
                    list.addAll(userItems)
                    adapter.notifyDataSetChanged()
                    // Every successful load swaps in a new fragment for the current teacher
                    // accounts. commitAllowingStateLoss lets this commit go ahead even if the
                    // callback arrives after the activity has saved its state.
                    val teacherAccounts = userItems.map { it.userGuid } as ArrayList<String>
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.flContainer, TeacherMessageFragment.newInstance(sessionId, teacherAccounts))
                        .commitAllowingStateLoss()

                }
        })
    }

    private fun requestData() {
        // The list is filled only by a successful, non-empty result. On failure or an empty team,
        // the drawer list stays empty and no fragment is added.
        NimUIKit.getTeamProvider().fetchTeamMemberList(sessionId, SimpleCallback<List<TeamMember>> { success, result, code ->
                if (success) {
                    if (result != null && result.isNotEmpty()) {

                        updateTeamMember(result)


                    }

                }
        })
    }

}
