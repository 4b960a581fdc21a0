/*
 * Shows one student's total and per-subject scores for an exam, with ranks only when the result's
 * isShowRank is 1. initData asks the view model using the exam, class and optional student ids.
 * The observer set in initView copies each result into the header views and the shared list, then
 * refreshes the adapter. showRank is written before notifyDataSetChanged, so convert() reads the
 * new value.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_classes.R
import com.normelia.module_classes.model.SubjectScore
import com.normelia.module_classes.viewmodel.ScoreRankingViewModel
import kotlinx.android.synthetic.main.class_activity_score_ranking.*

/**
 * @action 学生成绩与班级排名（各科分数、名次）
 */
@Route(path = "/class/AchievementRank")
class ScoreRankingActivity : BaseActivity<ScoreRankingViewModel>() {

    val id: Long by lazy { intent?.getLongExtra("key_achievement_id", 0) ?: 0 }
    val classGuid: String by lazy { intent?.getStringExtra("key_class_id") ?: "" }
    // Absent when students open their own score: the view model then asks for the signed-in user.
    val studentGuid: String? by lazy { intent?.getStringExtra("key_user_guid") }

    // The adapter holds this same list, so the observer changes it in place rather than replacing
    // it.
    private val list: MutableList<SubjectScore> = ArrayList()
    private var showRank = false
    private val adapter by lazy {
        object : CommAdapter<SubjectScore>(this, R.layout.class_item_subject_score, list) {
            override fun convert(holder: ViewHolder?, t: SubjectScore?, position: Int) {
                super.convert(holder, t, position)
                holder?.getView<TextView>(R.id.tvSubject)?.text = t?.subjectDesc
                holder?.getView<TextView>(R.id.tvScore)?.text = t?.score
                holder?.getView<TextView>(R.id.tvPlace)?.run {
                    text = "第${t?.place}名"
                    // Visibility follows showRank at bind time. Rows bound before a result arrived
                    // are rebound by notifyDataSetChanged.
                    visibility = if (showRank) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun getViewModelClass(): Class<ScoreRankingViewModel> = ScoreRankingViewModel::class.java

    override fun initLayout(): Int = R.layout.class_activity_score_ranking

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Any value other than 1 hides both the total rank and every subject rank.
        viewModel.scoreRankModel.observe(this, Observer {
            showRank = it.isShowRank == 1
            tvName.text = it.studentName
            tvClassName.text = it.className
            tvTotalScore.text = it.totalScore
            tvTotalRank.text = "第${it.totalRank}名"
            tvTotalRank.visibility = if (showRank) View.VISIBLE else View.GONE
            // clear then addAll replaces all rows with the new result's subjects, rather than
            // appending.
            list.clear()
            list.addAll(it.subjectScoreList)
            adapter.notifyDataSetChanged()
        })
    }

    override fun initData() {
        title = "成绩排名"
        // A null studentGuid is passed on unchanged.
        viewModel.getScoreDetail(id, classGuid, studentGuid)
    }

    companion object {
        /**
         * studentGuid defaults to null. putExtra stores the key with a null value, which
         * getStringExtra reads back as null.
         */
        fun start(context: Context, examId: Long, classGuid: String, studentGuid: String? = null) {
            context.startActivity(Intent(context, ScoreRankingActivity::class.java)
                    .putExtra("key_achievement_id", examId)
                    .putExtra("key_class_id", classGuid)
                    .putExtra("key_user_guid", studentGuid))
        }
    }
}
