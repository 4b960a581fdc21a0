/*
 * Shows the list of good homework submissions for one homework. start puts the homework id in the
 * Intent. initData reads that id and asks the view model for the list. The observer then copies
 * each result into the list the adapter shares, switches between the list and an empty mask, and
 * refreshes the adapter. Tapping a row opens that student's homework detail.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.utils.ConfigUtils
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.model.GoodHomeworkModel
import com.normelia.module_classes.viewmodel.GoodHomeworkViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import kotlinx.android.synthetic.main.class_activity_good_homework.*

/**
 * 优秀作业
 * */
class GoodHomeworkActivity : BaseActivity<GoodHomeworkViewModel>(), OnItemClickListener {
    // The adapter holds this same list instance, so updates must change its contents and must not
    // assign a new list.
    var list = mutableListOf<GoodHomeworkModel>()
    // Each row shows the student's avatar, the text "className-studentName" and an arrow that is
    // always visible.
    val adapter: CommAdapter<GoodHomeworkModel> by lazy {
        object : CommAdapter<GoodHomeworkModel>(this, R.layout.class_item_good_homework, list) {
            override fun convert(holder: ViewHolder?, t: GoodHomeworkModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.run {
                    val ivHeader = getView<HeadImageView>(R.id.ivHeader)
                    val tvName = getView<TextView>(R.id.tvName)
                    val ivArrow = getView<ImageView>(R.id.ivArrow)
                    ivArrow.visibility = View.VISIBLE
                    t?.let {
                        ivHeader.loadStudentAvatar(it.studentGuid)
                        tvName.text = it.className + "-" + it.studentName
                    }
                }
            }
        }
    }

    /**作业ID*/
    private val homeworkId: Long by lazy {
        // Falls back to 0 when the Intent has no such extra; the key has to match the one used in
        // start.
        intent?.getLongExtra("key_homework_id", 0) ?: 0
    }

    // The position is used as an index into list, so list must stay in step with what the adapter
    // shows.
    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        PersonalHomeworkDetailActivity.start(
            this,
            homeworkId,
            list[position].acctGuid,
            list[position].title
        )
    }

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun getViewModelClass(): Class<GoodHomeworkViewModel> {
        return GoodHomeworkViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_good_homework
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        recyclerView.adapter = adapter
        val manager: LinearLayoutManager by lazy {
            LinearLayoutManager(this)
        }
        recyclerView.layoutManager = manager
        ConfigUtils.configRecycleView(recyclerView)
        // The observer is registered here, before initData requests the data.
        observe()
        adapter.setOnItemClickListener(this)
    }

    private fun observe() {
        viewModel.goodHomeworkModel.observe(this, Observer {
            // The contents are replaced rather than appended, so each emission shows only the
            // latest result.
            list.clear()
            list.addAll(it)
            // An empty result hides the scroll view and shows the mask's empty view in its place.
            if (list.isEmpty()) {
                scrollView.visibility = View.GONE
                maskView.visibility = View.VISIBLE
                maskView.showEmptyDateView()
            } else {
                scrollView.visibility = View.VISIBLE
                maskView.visibility = View.GONE
            }
            // Called in both branches so the rows stay in step with list.
            adapter.notifyDataSetChanged()
        })
    }


    override fun initData() {
        setTitle("优秀作业")
        // The result comes back through the goodHomeworkModel observer set up in observe.
        viewModel.getGoodHomeworkList(homeworkId)
    }

    companion object {
        fun start(context: Context,homeworkId : Long) {
            val intent = Intent(context, GoodHomeworkActivity::class.java);
            // The key "key_homework_id" must stay the same as the one read when homeworkId is
            // initialised.
            intent.putExtra("key_homework_id", homeworkId)
            context.startActivity(intent)
        }
    }
}
