/*
 * Shows either a class's homework list or its score list, picked once from the launching intent's
 * isHomework flag. initView puts that one fragment into the container and sets the publish
 * button's visibility, and initData sets the matching title. The class id and school id from the
 * intent go to that fragment and to the publish screen.
 */
package com.normelia.module_classes.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.floatingactionbutton.DragFloatingButton
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.HomeworkFragment
import com.normelia.module_classes.fragment.ScoreFragment
import com.normelia.module_classes.viewmodel.OnlineHomeworkViewModel

@Route(path = "/class/OnlineHomework")
class OnlineHomeworkActivity : BaseActivity<OnlineHomeworkViewModel>() {

    /**
     * A missing extra or a null intent both fall back to true, so the homework view is the
     * default.
     */
    private val isHomework by lazy {
        intent?.getBooleanExtra("isHomework", true) ?: true
    }

    /**
     * Falls back to an empty string when absent; schoolId below falls back to 0L the same way.
     */
    private val classGuid: String by lazy {
        intent?.getStringExtra("key_class_id") ?: ""
    }

    private val schoolId by lazy {
        intent?.getLongExtra("key_school_id", 0L) ?: 0L
    }

    private val pageChangeListener by lazy {
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            /**
             * Position 0 sets the homework title and position 1 the score title; any other
             * position leaves the title as it was.
             */
            override fun onPageSelected(position: Int) {
                setPublishBtn()
                when (position) {
                    0 -> title = "在线作业"
                    1 -> title = "在线成绩"
                }
            }
        }
    }

    override fun getViewModelClass(): Class<OnlineHomeworkViewModel> {
        return OnlineHomeworkViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_online_homework
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // replace swaps out whatever the container already holds, so only this one fragment is
        // shown.
        supportFragmentManager.beginTransaction()
                .replace(R.id.llContainer, if (isHomework) HomeworkFragment.newInstance(classGuid,schoolId) else ScoreFragment.newInstance(classGuid,schoolId))
                .commit()
        // The activity itself is the listener, and the button's click is dispatched by id in
        // onWidgetClick.
        findViewById<DragFloatingButton>(R.id.btnPublish).setOnClickListener(this)
        setPublishBtn()
    }

    val fragments by lazy {
        mutableListOf<Fragment>(HomeworkFragment.newInstance(classGuid,schoolId), ScoreFragment.newInstance(classGuid,schoolId))
    }
    private val titles by lazy {
        mutableListOf("作业", "成绩")
    }
    private val adapter by lazy {
        CommPagerAdapter(supportFragmentManager, fragments, titles)
    }

    fun setPublishBtn() {
        // Shown only when both checks hold; for example, a teacher in score mode gets GONE.
        findViewById<DragFloatingButton>(R.id.btnPublish).visibility = if (isTeacher() && isHomework) View.VISIBLE else View.GONE
    }

    override fun initData() {
        title = if (isHomework) "在线作业" else "在线成绩"
    }

    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.btnPublish -> {
                // Opens the publish screen for the same class and school this screen was launched
                // with.
                PublishHomeworkActivity.start(this,classGuid,schoolId)
            }
        }
    }

}
