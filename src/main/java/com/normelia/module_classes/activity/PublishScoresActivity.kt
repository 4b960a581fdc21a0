/*
 * Screen for publishing exam scores. It sets the title, adds over-scroll to the scroll view and
 * sends taps on the subject row to SubjectActivity. Other code opens it through start(), which
 * puts no extras in the intent, so nothing here depends on launch data.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.viewmodel.PublishScoresViewModel
import kotlinx.android.synthetic.main.class_activity_publish_scores.*

/**
 * @action 发布考试成绩
 */
class PublishScoresActivity : BaseActivity<PublishScoresViewModel>() {

    override fun initData() {
        title = "发布成绩"
    }

    override fun getViewModelClass(): Class<PublishScoresViewModel> = PublishScoresViewModel::class.java

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Attaches the common over-scroll behaviour to scrollView.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        // The activity handles this click itself in onWidgetClick, matching the view by its id.
        clSubject.setOnClickListener(this)
    }

    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.clSubject -> {
                SubjectActivity.start(this)
            }
        }
    }

    override fun initLayout(): Int = R.layout.class_activity_publish_scores

    companion object {
        /**
         * Builds a plain explicit intent, so any Context can launch the screen without passing
         * arguments.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PublishScoresActivity::class.java))
        }
    }

}
