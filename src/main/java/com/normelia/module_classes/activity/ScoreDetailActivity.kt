/*
 * Opens with an achievement id and class id, from start() or the "/class/Achievement" route. It
 * shows two ScoreDetailReadFragment tabs built from those ids, the one made with true first. The
 * activity loads nothing itself; initData only sets the title.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.ScoreDetailReadFragment
import com.normelia.module_classes.viewmodel.ScoreDetailViewModel
import kotlinx.android.synthetic.main.class_activity_score_detail.*

/**
 * @action 成绩查看情况（教师）：已查看 / 未查看的学生，通知未查看的家长
 */
@Route(path = "/class/Achievement")
class ScoreDetailActivity : BaseActivity<ScoreDetailViewModel>() {

    // Lazy, so the intent is read on first use in initView. Missing extras give 0 and an empty id,
    // and callers of the route must use these same keys.
    val id: Long by lazy { intent?.getLongExtra("key_achievement_id", 0) ?: 0 }
    val classGuid: String by lazy { intent?.getStringExtra("key_class_id") ?: "" }

    override fun getViewModelClass(): Class<ScoreDetailViewModel> = ScoreDetailViewModel::class.java

    override fun initLayout(): Int = R.layout.class_activity_score_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Fragments and tab titles are matched by index.
        viewPager.adapter = CommPagerAdapter(supportFragmentManager,
                listOf(ScoreDetailReadFragment.newInstance(id, classGuid, true), ScoreDetailReadFragment.newInstance(id, classGuid, false)),
                listOf("已查看", "未查看"))
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun initData() {
        title = "成绩详情"
    }

    companion object {
        fun start(context: Context, examId: Long, classGuid: String) {
            context.startActivity(Intent(context, ScoreDetailActivity::class.java)
                    .putExtra("key_achievement_id", examId)
                    .putExtra("key_class_id", classGuid))
        }
    }
}
