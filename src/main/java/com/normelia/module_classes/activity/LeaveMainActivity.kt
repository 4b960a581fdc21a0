/*
 * Shows a class's leave records as a tabbed pager, with one LeaveListFragment per leave-status
 * filter, all built for the class id taken from the launching intent. The isParent() check picks
 * between five tabs, which add a pending-confirm filter, and four tabs. The title list and the
 * fragment list come from the same check and in matching order, so each tab label lines up with
 * its filter. The floating add button is hidden for teachers and otherwise opens NewLeaveActivity
 * with the class and school ids.
 */
package com.normelia.module_classes.activity

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.floatingactionbutton.DragFloatingButton
import com.normelia.module_classes.R
import com.normelia.module_classes.enums.LeaveListEnum
import com.normelia.module_classes.fragment.LeaveListFragment
import com.normelia.module_classes.viewmodel.LeaveMainViewModel

@Route(path = "/class/Leave")
class LeaveMainActivity : BaseActivity<LeaveMainViewModel>() {

    /**
     * Falls back to an empty string when the extra is missing, and every list fragment receives
     * this value.
     */
    val classGuid by lazy { intent?.getStringExtra("key_class_id") ?: "" }
    /**
     * Falls back to 0 when absent; here it is only passed on to NewLeaveActivity.
     */
    val schoolId by lazy { intent?.getLongExtra("key_school_id", 0L) ?: 0L }
    /**
     * Must match fragments below in count and order; the parent branch has five entries and the
     * other has four.
     */
    val titles by lazy {
        if (isParent()) mutableListOf(
            "全部",
            "待确认",
            "待审批",
            "已审批",
            "已驳回"
        ) else mutableListOf(
            "全部",
            "待审批",
            "已审批",
            "已驳回"
        )
    }

    val fragments by lazy {
        if (isParent()) mutableListOf(
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.ALL),
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.PENDING_CONFIRM),
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.PENDING_APPROVE),
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.APPROVE),
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.REJECT)
        ) else mutableListOf(
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.ALL),
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.PENDING_APPROVE),
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.APPROVE),
            LeaveListFragment.newInstance(classGuid, LeaveListEnum.REJECT)
        )
    }

    /**
     * Lazy, so its first access in initView is what builds fragments and titles.
     */
    val adapter by lazy { CommPagerAdapter(supportFragmentManager, fragments, titles) }

    override fun getViewModelClass(): Class<LeaveMainViewModel> = LeaveMainViewModel::class.java

    override fun initLayout(): Int {
        return R.layout.class_activity_leave_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val btnAdd = findViewById<DragFloatingButton>(R.id.btnAdd)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Teachers get no add button; every other role can start a new leave request.
        btnAdd.visibility = if (isTeacher()) View.GONE else View.VISIBLE
        btnAdd.setOnClickListener(this)
        viewPager.adapter = adapter
        // Setting the limit to the page count (4 or 5) keeps every list page alive once created,
        // instead of rebuilding pages that are swiped away.
        viewPager.offscreenPageLimit = fragments.size
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun initData() {
        setTitle("请假记录")
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnAdd -> {
                NewLeaveActivity.start(this, classGuid, schoolId)
            }
        }
    }
}
