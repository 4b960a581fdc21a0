/*
 * Shows one category of homework submissions (awaiting approval, approved, sent back, unpaid,
 * viewed or not viewed) as a list of students, picking the category from the HomeworkType passed
 * in through newInstance. The shared HomeworkDetailViewModel supplies a TeacherHomeworkModel, and
 * the observer copies the matching sub-list into `list`, which the lazily built adapter reads by
 * reference. When the list is empty a mask view replaces the RecyclerView. Only the three review
 * categories register a click listener, which opens the per-student homework detail screen.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.emptyView.MaskView
import com.normelia.module_classes.R
import com.normelia.module_classes.activity.PersonalHomeworkDetailActivity
import com.normelia.module_classes.enums.HomeworkType
import com.normelia.module_classes.model.HomeworkStateItem
import com.normelia.module_classes.model.TeacherHomeworkModel
import com.normelia.module_classes.viewmodel.HomeworkDetailViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import kotlinx.android.synthetic.main.class_fragment_awaiting_approval.*
import org.jetbrains.anko.setTextColorResource

class AwaitingApprovalFragment : BaseFragment<HomeworkDetailViewModel>(), OnItemClickListener {

    /**
     * Null when the arguments are missing or hold no HomeworkType; a null type falls into the
     * observer's else branch, so `list` keeps its previous contents.
     */
    val type by lazy { arguments?.getSerializable(TYPE) as? HomeworkType }
    /**
     * The adapter holds this same list instance, so the observer mutates it in place with clear
     * and addAll rather than replacing it, then calls notifyDataSetChanged.
     */
    var list = mutableListOf<HomeworkStateItem>()
    val adapter by lazy {
        object : CommAdapter<HomeworkStateItem>(
            activity,
            R.layout.class_item_homework_detail,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: HomeworkStateItem?, position: Int) {
                super.convert(holder, t, position)
                holder?.run {
                    val ivHeader = getView<HeadImageView>(R.id.ivHeader)
                    val tvName = getView<TextView>(R.id.tvName)
                    val ivArrow = getView<ImageView>(R.id.ivArrow)
                    val tvState = getView<TextView>(R.id.tvState)

                    // The state text appears only for BACK_TO rows. The arrow appears for the same
                    // three types that get a click listener in observe(), so it marks the rows
                    // that can be tapped.
                    tvState.visibility = if (type == HomeworkType.BACK_TO) View.VISIBLE else View.GONE
                    ivArrow.visibility =
                        if (type == HomeworkType.AWAITING_APPROVAL || type == HomeworkType.APPROVED || type == HomeworkType.BACK_TO) View.VISIBLE else View.GONE

                    t?.run {
                        tvName.text = name
                        ivHeader.loadBuddyAvatar(acctGuid)
                        tvState.text = state
                        // Rows whose state equals this fixed string get the score colour; every
                        // other state uses the time-text colour.
                        tvState.setTextColorResource(if (state == "未订正") R.color.color_score_text else R.color.text_color_time)
                    }
                }
            }
        }
    }

    companion object {
        private const val TYPE = "type"

        /**
         * The type travels as a Serializable argument so it can be read back lazily through
         * `type`.
         */
        fun newInstance(type: HomeworkType): Fragment {
            val awaitingApprovalFragment = AwaitingApprovalFragment()
            val args = Bundle().apply {
                putSerializable(TYPE, type)
            }
            awaitingApprovalFragment.arguments = args
            return awaitingApprovalFragment
        }
    }

    /**
     * The position indexes `list` directly, so it relies on the adapter showing `list` unchanged.
     * An unset homework name falls back to an empty string.
     */
    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        PersonalHomeworkDetailActivity.start(
            activity!!,
            list[position].homeWorkId,
            list[position].acctGuid,
            viewModel.homeworkName.value ?: ""
        )
    }

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun getViewModelClass(): Class<HomeworkDetailViewModel> {
        return HomeworkDetailViewModel::class.java
    }

    override fun initData() {
    }

    override fun initLayout(): Int {
        return R.layout.class_fragment_awaiting_approval
    }

    /**
     * The adapter and layout manager are attached before observing, so the first emitted model can
     * render at once.
     */
    override fun initView(savedInstanceState: Bundle?) {
        recyclerView.adapter = adapter
        val manager by lazy {
            LinearLayoutManager(activity)
        }
        recyclerView.layoutManager = manager

        // 接口返回值
        observe()
    }

    private fun observe() {
        // The `when` always clears the list and fills it from the one sub-list for this fragment's
        // type; for example, with APPROVED, five approvedList entries become five rows.
        viewModel.teacherHomeworkModel.observe(this, Observer<TeacherHomeworkModel> {
            when (type) {
                HomeworkType.AWAITING_APPROVAL -> {
                    list.clear()
                    list.addAll(it.homeworkStateListModel.awaitList)
                    adapter.setOnItemClickListener(this)
                }
                HomeworkType.APPROVED -> {
                    list.clear()
                    list.addAll(it.homeworkStateListModel.approvedList)
                    adapter.setOnItemClickListener(this)
                }
                HomeworkType.BACK_TO -> {
                    list.clear()
                    list.addAll(it.homeworkStateListModel.repulseList)
                    adapter.setOnItemClickListener(this)
                }
                HomeworkType.UNPAID -> {
                    list.clear()
                    list.addAll(it.homeworkStateListModel.unpaidList)
                }
                HomeworkType.VIEW -> {
                    list.clear()
                    list.addAll(it.homeworkStateListModel.viewList)
                }
                HomeworkType.UN_VIEW -> {
                    list.clear()
                    list.addAll(it.homeworkStateListModel.notViewList)
                }
                else -> {
                }
            }

            // An empty category hides the RecyclerView and shows the mask view instead; a
            // non-empty one does the reverse.
            if (list.size == 0) {
                recyclerView.visibility = View.GONE
                maskView.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                maskView.visibility = View.GONE
            }
            // Runs on every emission, even when the type matched no branch, so the rows always
            // reflect the current `list`.
            adapter.notifyDataSetChanged()
        })
    }
}
