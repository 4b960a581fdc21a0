/*
 * Shows notices in two tabs of a ViewPager, using the teacher pair of fragments and titles when
 * isTeacher() is true and the student pair otherwise. The class and school ids come from the
 * launching intent. They are passed to each NotifyFragment, and to PublishNotifyActivity when the
 * publish button is clicked. The publish button is visible only when isTeacher() is true.
 */
package com.normelia.module_classes.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_classes.R
import com.normelia.module_classes.enums.NotifyEnum
import com.normelia.module_classes.fragment.NotifyFragment
import com.normelia.module_classes.viewmodel.OnlineNotifyViewModel
import kotlinx.android.synthetic.main.class_activity_online_notify.*

/**
 * @action 在线通知
 */
@Route(path = "/class/Notify")
class OnlineNotifyActivity : BaseActivity<OnlineNotifyViewModel>() {

    // Titles pair with fragments by index, so the first title labels the MINE tab and the second
    // the ALL tab.
    private val titles: MutableList<String> by lazy { mutableListOf("我发布的", "全部") }
    private val studentTitles: MutableList<String> by lazy { mutableListOf("未确认的", "全部") }
    val fragments: MutableList<Fragment> by lazy {
        mutableListOf(NotifyFragment.newInstance(NotifyEnum.MINE, classId, schoolId),
                NotifyFragment.newInstance(NotifyEnum.ALL, classId, schoolId))
    }
    // The student pair holds UNCONFIRMED then STUDENT_ALL, labelled by studentTitles in the same
    // order.
    val studentFragments: MutableList<Fragment> by lazy {
        mutableListOf(NotifyFragment.newInstance(NotifyEnum.UNCONFIRMED, classId, schoolId),
                NotifyFragment.newInstance(NotifyEnum.STUDENT_ALL, classId, schoolId))
    }

    // A missing extra or a null intent gives 0 here, and classId becomes an empty string in the
    // same cases.
    val schoolId: Long by lazy { intent?.getLongExtra("key_school_id", 0) ?: 0 }
    val classId: String by lazy { intent?.getStringExtra("key_class_id") ?: "" }

    // The adapter is built when initView first reads it, so isTeacher() is checked once and the
    // choice holds for this instance. Only the chosen fragment list is ever created.
    private val adapter: CommPagerAdapter by lazy {
        if (isTeacher()) CommPagerAdapter(supportFragmentManager, fragments, titles)
        else CommPagerAdapter(supportFragmentManager, studentFragments, studentTitles)
    }

    override fun initData() {
        title = "在线通知"
    }

    override fun getViewModelClass(): Class<OnlineNotifyViewModel> = OnlineNotifyViewModel::class.java

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        viewPager.adapter = adapter
        // Tabs are filled from the page titles of the adapter set on the line above.
        tabLayout.setupWithViewPager(viewPager)
        btnPublish.setOnClickListener(this@OnlineNotifyActivity)
        btnPublish.visibility = if (isTeacher()) View.VISIBLE else View.GONE
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            //发布通知
            R.id.btnPublish -> {
                PublishNotifyActivity.start(this, classId, schoolId)
            }
        }
    }


    override fun initLayout(): Int = R.layout.class_activity_online_notify

}
