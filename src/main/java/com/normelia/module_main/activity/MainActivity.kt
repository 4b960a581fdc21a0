package com.normelia.module_main.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.constant.CLASS_LEAVE
import com.normelia.module.common.constant.CLASS_ONLINE_HOMEWORK
import com.normelia.module.common.constant.CLASS_ONLINE_NOTIFY
import com.normelia.module.common.constant.CLASS_SCHEDULE
import com.normelia.module.common.constant.CREATE_TEAM_RESULT_DATA
import com.normelia.module.common.constant.IM_ADDRESS_BOOK
import com.normelia.module.common.constant.IM_SESSION
import com.normelia.module.common.constant.MAIN_GLOBAL_SEARCH
import com.normelia.module.common.constant.VALUE_CREATE_TEAM
import com.normelia.module.common.utils.getSchoolId
import com.normelia.module_im.contacts.ContactActivity
import com.normelia.module_im.main.activity.CreateTeamActivity
import com.normelia.module_im.main.activity.GlobalAllSearchActivity
import com.normelia.module_im.main.activity.MineTeamsActivity
import com.normelia.module_im.main.reminder.ReminderManager
import com.normelia.module_im.uikit.business.team.helper.TeamCreateHelper
import com.normelia.module_main.R
import com.normelia.module_main.adapter.ClassAdapter
import com.normelia.module_main.adapter.ClassAdapter.ClassAppEnum
import com.normelia.module_main.fragment.MineFragment
import com.normelia.module_main.model.ClassModel
import com.normelia.module_main.viewModel.MainViewModel
import kotlinx.android.synthetic.main.main_activity_main.*

/**
 * The main screen: the user's classes, each with its apps, the messages tab (with the unread total),
 * the contacts tab (the organisation, my groups, search) and the "Mine" tab. The messages tab is there from the start: its observers turn the server's
 * notifications into app events.
 */
@Route(path = "/main/Main")
class MainActivity : BaseActivity<MainViewModel>() {

    // The click callback reads classAdapter itself. This works because it runs only after lazy has
    // finished building it.
    private val classAdapter: ClassAdapter by lazy {
        ClassAdapter(this, R.layout.main_item_class) { app, position ->
            openClassApp(app, classAdapter.datas[position])
        }
    }

    // Kept as a field so that the same instance is registered here and unregistered in onDestroy.
    private val unreadNumChanged = ReminderManager.UnreadNumChangedCallback {
        // it is the unread total. Zero shows the plain tab title.
        rbSession.text = if (it > 0) getString(R.string.main_tab_session_unread, it) else getString(R.string.main_tab_session)
    }

    override fun getViewModelClass(): Class<MainViewModel> = MainViewModel::class.java

    override fun initLayout(): Int = R.layout.main_activity_main

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        rvClass.layoutManager = LinearLayoutManager(this)
        rvClass.adapter = classAdapter
        // Each tab shows exactly one of the four panes and hides the other three.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            rvClass.isVisible = checkedId == R.id.rbClass
            flSession.isVisible = checkedId == R.id.rbSession
            llContacts.isVisible = checkedId == R.id.rbContacts
            flMine.isVisible = checkedId == R.id.rbMine
            // The Mine fragment is added only when its tab is checked, not at start.
            if (checkedId == R.id.rbMine) addFragment(R.id.flMine, MineFragment.newInstance(), "mine")
        }
        // The organisation row's own text is passed on as the title of the screen it opens.
        tvOrganization.setOnClickListener { ContactActivity.startDept(this, 0, tvOrganization.text.toString()) }
        tvMineTeams.setOnClickListener { MineTeamsActivity.start(this) }
        tvSearch.setOnClickListener { ARouter.getInstance().build(MAIN_GLOBAL_SEARCH).navigation() }
        tvAllSearch.setOnClickListener { GlobalAllSearchActivity.start(this) }
        // true registers the callback. The same call with false in onDestroy removes it.
        ReminderManager.getInstance().registerUnreadNumChangedCallback(unreadNumChanged, true)
        // For a fragment route, ARouter's navigation() returns the fragment instance itself, hence
        // the cast.
        addFragment(R.id.flSession, ARouter.getInstance().build(IM_SESSION).navigation() as Fragment, "session")
        // Each emission replaces the whole list. Rows are not diffed, so every row is rebound.
        viewModel.classModelList.observe(this, Observer {
            classAdapter.datas.clear()
            classAdapter.datas.addAll(it)
            classAdapter.notifyDataSetChanged()
        })
        // The picked accounts come back in onActivityResult under REQUEST_CREATE_TEAM.
        tvCreateTeam.setOnClickListener { CreateTeamActivity.startActivityForResult(this, VALUE_CREATE_TEAM, REQUEST_CREATE_TEAM) }
    }

    override fun initData() {
        viewModel.getClassList()
        viewModel.getMessageRecord()
    }

    /** The accounts picked in CreateTeamActivity make a new team, whose chat opens. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return with this request code acts. A cancelled picker or a missing
        // list does nothing.
        if (requestCode == REQUEST_CREATE_TEAM && resultCode == RESULT_OK)
            data?.getStringArrayListExtra(CREATE_TEAM_RESULT_DATA)?.let { TeamCreateHelper.createAdvancedTeam(this, it) }
    }

    override fun onDestroy() {
        // false removes the callback that initView registered with true.
        ReminderManager.getInstance().registerUnreadNumChangedCallback(unreadNumChanged, false)
        super.onDestroy()
    }

    private fun openClassApp(app: ClassAppEnum, classModel: ClassModel) {
        val postcard = when (app) {
            // HOMEWORK and SCORES open the same route, told apart by isHomework.
            ClassAppEnum.HOMEWORK -> ARouter.getInstance().build(CLASS_ONLINE_HOMEWORK).withBoolean("isHomework", true)
            ClassAppEnum.SCORES -> ARouter.getInstance().build(CLASS_ONLINE_HOMEWORK).withBoolean("isHomework", false)
            ClassAppEnum.ADDRESS_BOOK -> ARouter.getInstance().build(IM_ADDRESS_BOOK).withBoolean("key_is_address_book", true)
            ClassAppEnum.SCHEDULE -> ARouter.getInstance().build(CLASS_SCHEDULE)
            ClassAppEnum.NOTIFY -> ARouter.getInstance().build(CLASS_ONLINE_NOTIFY)
            ClassAppEnum.LEAVE -> ARouter.getInstance().build(CLASS_LEAVE)
        }
        // Every class app gets the class's guid and the school id, whatever its route.
        postcard.withString("key_class_id", classModel.guid)
                .withLong("key_school_id", getSchoolId())
                .navigation(this)
    }

    private companion object {
        /**
         * Must differ from any other request code this activity starts with.
         */
        const val REQUEST_CREATE_TEAM = 0x101
    }
}
