/*
 * Lets the user pick a subject from a list and returns it to the calling activity. Callers launch
 * it with startForResult. initView observes the view model's subjectList, and each emission
 * replaces the contents of the shared list and refreshes the adapter. initData asks the view model
 * to load subjects and attaches the adapter. Tapping a row puts that row's id and name into a
 * result intent, sets RESULT_OK and finishes.
 */
package com.normelia.module_classes.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.normelia.module.common.adapter.TAdapter
import com.normelia.module.common.adapter.TAdapterDelegate
import com.normelia.module.common.adapter.TViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.model.SubjectModel
import com.normelia.module_classes.viewmodel.SubjectListViewModel

class SubjectListActivity : BaseActivity<SubjectListViewModel>(), TAdapterDelegate{


    companion object {
        /**
         * The caller gets requestCode back in its onActivityResult, together with the extras keyed
         * by SUBJECT_ID and SUBJECT_NAME.
         */
        fun startForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, SubjectListActivity::class.java), requestCode)
        }

        const val SUBJECT_NAME="arg_subject_name"
        const val SUBJECT_ID="arg_subject_id"
    }
    /**
     * This list backs both the adapter rows and the click handler's lookup, so row positions and
     * list indices stay aligned.
     */
    var list: MutableList<SubjectModel> = ArrayList()


    /**
     * The adapter is built on first access, from either initData or the observer. Because it wraps
     * list by reference, the observer's in-place clear and addAll become visible after
     * notifyDataSetChanged.
     */
    val adapter: TAdapter<SubjectModel> by lazy {
        object : TAdapter<SubjectModel>(this, list, this) { }
    }


    override fun getViewModelClass(): Class<SubjectListViewModel> {
        return SubjectListViewModel::class.java
    }

    override fun initLayout(): Int {

        return R.layout.activity_subject_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<ListView>(R.id.listView))

        observe()

    }
    private fun observe() {

        // A null emission is ignored. A non-null one replaces the whole list, so repeated
        // emissions never accumulate duplicates.
        viewModel.subjectList.observe(this, Observer { it ->

            it?.let {
                list.clear()
                list.addAll(it)
                adapter.notifyDataSetChanged()
            }

        })
    }

    override fun initData() {
        setTitle("科目")
        // The adapter is created lazily over the same list, so the rows show the loaded data
        // whether that data arrives before or after the adapter is attached.
        viewModel.loadSubjectList()

        var listView=findViewById<ListView>(R.id.listView)
        listView.adapter=adapter


        // Return the chosen subject to the caller
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, view, position, id ->
            var item=list[position]
            // The result carries the tapped entry's subjectId and subject name under the
            // companion's keys.
            val intent = Intent()
            intent.putExtra(SUBJECT_ID, item.subjectId)
            intent.putExtra(SUBJECT_NAME, item.subject)
            // The result has to be set before finish so the caller receives RESULT_OK with these
            // extras rather than a cancelled result.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun viewHolderAtPosition(position: Int): Class<out TViewHolder> {
        return SubjectListViewHolder::class.java
    }

    override fun enabled(position: Int): Boolean {
        return true
    }

    override fun getViewTypeCount(): Int {
        return 1
    }


    class SubjectListViewHolder : TViewHolder() {

        lateinit var tvName: TextView
        lateinit var tvShortName: TextView


        override fun getResId(): Int {
            return R.layout.class_item_subject_list
        }

        override fun inflate() {

            tvShortName = view.findViewById(R.id.tvShortName)
            tvName = view.findViewById(R.id.tvName)

        }

        override fun refresh(item: Any?) {
            var item = item as? SubjectModel
            if (item == null) {
                return
            }
            // The label is the first character, so a two-character name yields its first
            // character. A blank or whitespace-only name yields an empty label instead of a space.
            tvShortName.text = if (item.subject.isNotBlank()) item.subject.substring(0, 1) else ""


            tvName.text = item.subject


        }
    }
}
