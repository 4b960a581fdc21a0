/*
 * start() packs the class and school ids, the caller's checked students and parents, and their
 * all-checked flags into intent extras. initView builds two DecorateRangeFragment tabs, the one
 * made with true first. initData reads the same extras back and passes them to the view model's
 * getGroupMember. The key strings in start() and initData must stay in step.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.DecorateRangeFragment
import com.normelia.module_classes.viewmodel.DecorateRangeViewModel

import kotlinx.android.synthetic.main.class_activity_decorate_range.*

/**
 * 发布范围：the class's students and parents on two tabs, the caller's choice pre-checked. Each
 * change goes back to the caller as CLASS_PUBLIC_STUDENT_CHANGE / CLASS_PUBLIC_PARENT_CHANGE,
 * posted by DecorateRangeFragment.
 */
class DecorateRangeActivity : BaseActivity<DecorateRangeViewModel>() {

    companion object {
        fun start(
            context: Context,
            classGuid: String,
            schoolId: Long,
            checkedStudentList: MutableList<String>,
            studentIsAllChecked: Boolean,
            checkedParentList: MutableList<String>,
            parentIsAllChecked: Boolean
        ) {
            val intent = Intent(context, DecorateRangeActivity::class.java)
            intent.putExtra("key_class_id", classGuid)
            intent.putExtra("key_school_id", schoolId)
            // The lists are copied into ArrayLists because putStringArrayListExtra takes only that
            // type. Later changes to the caller's lists don't reach the intent.
            intent.putStringArrayListExtra("checked_students", ArrayList(checkedStudentList))
            intent.putExtra("student_all_checked", studentIsAllChecked)
            intent.putStringArrayListExtra("checked_parents", ArrayList(checkedParentList))
            intent.putExtra("parent_all_checked", parentIsAllChecked)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<DecorateRangeViewModel> = DecorateRangeViewModel::class.java

    override fun initLayout(): Int = R.layout.class_activity_decorate_range

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Fragments and titles are matched by index, so the first tab holds the fragment made with
        // true.
        viewPager.adapter = CommPagerAdapter(
            supportFragmentManager,
            listOf(DecorateRangeFragment.newInstance(true), DecorateRangeFragment.newInstance(false)),
            listOf("学生", "家长")
        )
        // This builds the tabs from the pager's adapter, so the adapter is set first.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun initData() {
        title = "发布范围"
        // Missing extras fall back to an empty class id, school id 0 and false flags. Absent
        // checked lists are passed on as null.
        viewModel.getGroupMember(
            intent.getStringExtra("key_class_id") ?: "",
            intent.getLongExtra("key_school_id", 0L),
            intent.getStringArrayListExtra("checked_students"),
            intent.getStringArrayListExtra("checked_parents"),
            intent.getBooleanExtra("student_all_checked", false),
            intent.getBooleanExtra("parent_all_checked", false)
        )
    }
}
