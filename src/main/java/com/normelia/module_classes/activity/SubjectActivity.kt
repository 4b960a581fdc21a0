/*
 * Shows a fixed grid of subject tiles. initData refills the shared list with fifteen SubjectModel
 * entries (five names repeated three times, each with id 0), wraps the list in a SubjectAdapter
 * and attaches that adapter to the grid. The activity passes itself as the TAdapterDelegate, so
 * the adapter asks it which holder class to use for each row. SubjectViewHolder then binds each
 * entry's full name and a one-character label.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.normelia.module.common.adapter.TAdapterDelegate
import com.normelia.module.common.adapter.TViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.gridview.MyGridView
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.SubjectAdapter
import com.normelia.module_classes.model.SubjectModel
import com.normelia.module_classes.viewmodel.SubjectViewModel

class SubjectActivity : BaseActivity<SubjectViewModel>(),TAdapterDelegate{


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SubjectActivity::class.java))
        }
    }
    /**
     * Assigned only in initData; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SubjectAdapter

    /**
     * The adapter is given this exact list instance, so later changes should mutate it in place
     * rather than replace it.
     */
    var list: MutableList<SubjectModel> = ArrayList()




    override fun getViewModelClass(): Class<SubjectViewModel> {
        return SubjectViewModel::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<NestedScrollView>(R.id.scrollView))
    }
    override fun initLayout(): Int {

        return R.layout.class_activity_subject
    }

    override fun initData() {
        setTitle("科目")

        // Clearing first keeps a repeated initData call at fifteen entries instead of appending
        // another fifteen.
        list.clear()
        list.add(SubjectModel("语文",0L))
        list.add(SubjectModel("数学",0L))
        list.add(SubjectModel("英语",0L))
        list.add(SubjectModel("体育",0L))
        list.add(SubjectModel("化学",0L))

        list.add(SubjectModel("语文",0L))
        list.add(SubjectModel("数学",0L))
        list.add(SubjectModel("英语",0L))
        list.add(SubjectModel("体育",0L))
        list.add(SubjectModel("化学",0L))

        list.add(SubjectModel("语文",0L))
        list.add(SubjectModel("数学",0L))
        list.add(SubjectModel("英语",0L))
        list.add(SubjectModel("体育",0L))
        list.add(SubjectModel("化学",0L))

        // The activity fills two roles here: the Context for inflating views and the delegate that
        // picks the holder class.
        adapter=SubjectAdapter(this,list,this)
        var gv=findViewById<MyGridView>(R.id.gvSubject)
        gv.adapter=adapter

    }

    /**
     * Every position maps to the same holder class, which is consistent with getViewTypeCount
     * returning 1.
     */
    override fun viewHolderAtPosition(position: Int): Class<out TViewHolder> {
        return SubjectViewHolder::class.java
    }

    override fun enabled(position: Int): Boolean {
        return true
    }

    override fun getViewTypeCount(): Int {
        return 1
    }


    /**
     * The adapter instantiates this class from the Class object returned by viewHolderAtPosition.
     * inflate caches the two text views and refresh fills them.
     */
    class SubjectViewHolder : TViewHolder() {



        lateinit var tvName: TextView
        lateinit var tvShortName: TextView


        override fun getResId(): Int {
            return R.layout.class_item_subject
        }

        override fun inflate() {

            tvShortName = view.findViewById(R.id.tvShortName)
            tvName = view.findViewById(R.id.tvName)
        }

        /**
         * A null item or one that is not a SubjectModel returns early and leaves both text views
         * showing whatever they held before.
         */
        override fun refresh(item: Any?) {
            var item = item as? SubjectModel
            if (item == null) {
                return
            }

            tvName.text = item.subject
            // First character of the subject as its short label
            tvShortName.text = if (item.subject.isNotBlank()) item.subject.substring(0, 1) else ""
      }
    }
}
