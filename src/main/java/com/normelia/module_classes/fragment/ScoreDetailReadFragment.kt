/*
 * Shows the students of one score record as a list, either those in the model's viewList or those
 * in its notViewList, chosen by the isRead flag. newInstance packs the achievement id, class guid
 * and flag into the arguments, which the lazy properties read back. refresh asks the view model to
 * load, and the scoreStateModel observer refills the shared list, picks the list or the empty
 * mask, and sets whether the notify button shows. Tapping a row opens ScoreRankingActivity for
 * that student. Notify asks for confirmation before calling notifyParent, and event-bus score
 * events reload the list or close the screen.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.activity.showTipDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.emptyView.MaskView
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.activity.ScoreRankingActivity
import com.normelia.module_classes.model.ScoreStateItem
import com.normelia.module_classes.viewmodel.ScoreDetailViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

class ScoreDetailReadFragment : BaseFragment<ScoreDetailViewModel>(), OnItemClickListener {

    companion object {
        /**
         * Argument key shared by newInstance and the isRead property; the other two keys are plain
         * literals that must match the ones read in id and classGuid.
         */
        const val KEY_IS_READ = "key_is_read"

        fun newInstance(achievementId: Long, classGuid: String, isRead: Boolean): Fragment {
            val curFragment = ScoreDetailReadFragment()
            val bundle = Bundle()
            bundle.putString("key_class_id", classGuid)
            bundle.putLong("key_achievement_id", achievementId)
            bundle.putBoolean(KEY_IS_READ, isRead)
            curFragment.arguments = bundle
            return curFragment
        }
    }


    override fun getViewModelClass(): Class<ScoreDetailViewModel> {
        return ScoreDetailViewModel::class.java
    }

    /**
     * The adapter is given this same list object, so the observer clears and refills it in place
     * rather than replacing it; onItemClick also indexes into it by row position.
     */
    var list: MutableList<ScoreStateItem> = mutableListOf()


    /**
     * Built on first use, which happens in initView, so context is already set; context!! throws
     * if that first use happens while detached.
     */
    val adapter: CommAdapter<ScoreStateItem> by lazy {
        object :
            CommAdapter<ScoreStateItem>(context!!, R.layout.class_item_score_list, list) {
            override fun convert(holder: ViewHolder?, t: ScoreStateItem?, position: Int) {
                super.convert(holder, t, position)
                holder?.let { it ->
                    val headView = it.getView<HeadImageView>(R.id.ivHeader)
                    val tvName = it.getView<TextView>(R.id.tvName)
                    val tvScore = it.getView<TextView>(R.id.tvScore)
                    t?.let {
                        headView.loadStudentAvatar(it.studentGuid)
                        tvName.text = it.studentName
                        tvScore.text = it.totalScore
                    }
                }
            }
        }
    }


    /**
     * With no arguments or no key the id is 0, and that 0 is passed unchanged to
     * getScoreStateList, notifyParent and ScoreRankingActivity.
     */
    val id: Long by lazy {
        arguments?.getLong("key_achievement_id", 0) ?: 0
    }

    val classGuid: String by lazy {
        arguments?.getString("key_class_id")
            ?: ""
    }

    /**
     * Defaults to false, which selects notViewList and shows the notify button.
     */
    val isRead: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_READ)
            ?: false
    }

    override fun initLayout(): Int {
        return R.layout.class_fragment_score_detail_read
    }

    override fun initData() {
        refresh()
    }

    /**
     * The result does not come back here; it arrives later through the scoreStateModel observer
     * registered in observe().
     */
    fun refresh() {
        viewModel.getScoreStateList(id)
    }

    /**
     * Observers are registered before the adapter is attached, and requireView() means this must
     * run only after the fragment's view exists.
     */
    override fun initView(savedInstanceState: Bundle?) {
        observe()
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = this@ScoreDetailReadFragment.adapter
            layoutManager = LinearLayoutManager(this@ScoreDetailReadFragment.context)
        }
        adapter.setOnItemClickListener(this@ScoreDetailReadFragment)
        // Clicks on tvNotify reach onWidgetClick, which filters on this id.
        requireView().findViewById<TextView>(R.id.tvNotify).setOnClickListener(this)
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        // position maps directly into list, which holds the same rows the adapter shows.
        ScoreRankingActivity.start(context!!, id, classGuid, list[position].studentGuid)
    }

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        if (v?.id == R.id.tvNotify) {
            // notifyParent runs only if the user confirms the dialog; the outcome is reported
            // through notifySuccess.
            activity?.showTextDialog("是否通知家长？") {
                viewModel.notifyParent(id)
            }
        }
    }


    private fun observe() {
        // The fragment itself, not its view lifecycle, is the owner for both observers.
        viewModel.notifySuccess.observe(this, Observer {
            if (it == true) {
                showSuccessPrompt("通知成功", true)
            }
        })
        viewModel.scoreStateModel.observe(this, Observer {
            // A null emission is ignored and leaves the current list and visibility untouched.
            it ?: return@Observer
            // The list is emptied before either branch, so with isRead true and an empty viewList
            // the list ends empty, the RecyclerView is hidden and the mask shown.
            list.clear()
            if (isRead) {
                if (it.viewList.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaskView>(R.id.maskView).visibility =
                        View.GONE
                    list.addAll(it.viewList)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                        View.GONE
                    requireView().findViewById<MaskView>(R.id.maskView).visibility =
                        View.VISIBLE
                }
                // Read mode never offers the notify button; unread mode shows it even when
                // notViewList is empty.
                requireView().findViewById<TextView>(R.id.tvNotify).visibility = View.GONE
                adapter.notifyDataSetChanged()
            } else {
                if (it.notViewList.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaskView>(R.id.maskView).visibility =
                        View.GONE
                    list.addAll(it.notViewList)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                        View.GONE
                    requireView().findViewById<MaskView>(R.id.maskView).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tvNotify).visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
            }
        })
    }


    /**
     * Opting in here is what makes mainThreadEvent receive the IM score events below.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        super.mainThreadEvent(mainEvent)
        when (mainEvent.code) {
            Code.IM_SCORE_UPDATE -> {
                refresh()
            }
            Code.IM_SCORE_DELETE -> {
                // Once the score is deleted the screen cannot refresh, so confirming the tip
                // closes the whole activity.
                activity?.showTipDialog("当前成绩已经删除！") {
                    activity?.finish()
                }
            }
            // A status change can move students between viewList and notViewList, so the list is
            // reloaded.
            Code.IM_SCORE_STATUS_CHANGE -> {
                refresh()
            }
            else -> {
            }
        }
    }
}
