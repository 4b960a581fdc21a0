/*
 * Lists the recipients of a notification who have or have not confirmed it, chosen by a
 * `NotifyType` argument. `initView` attaches the lazily built adapter and a layout manager, then
 * subscribes to the view model's `notifyStateList`. Each emission copies either `unConfirmList` or
 * `confirmList` into the shared `list`. It then switches between the RecyclerView and an
 * empty-state `MaskView` and refreshes the adapter. Each row shows avatar, name and formatted
 * confirm time, plus a signature image only for confirmed entries.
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

import com.bumptech.glide.Glide
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.emptyView.MaskView
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module_classes.R
import com.normelia.module_classes.enums.NotifyType
import com.normelia.module_classes.model.ConfirmModel
import com.normelia.module_classes.viewmodel.NotifyDetailViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

class NotifyDetailFragment : BaseFragment<NotifyDetailViewModel>() {
    companion object {
        const val NOTIFY_TYPE: String = "arg_notify_type"

        fun newInstance(type: NotifyType): Fragment = NotifyDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable(NOTIFY_TYPE, type)
            }
        }
    }

    val notifyType: NotifyType by lazy {
        // The safe cast falls back to UNCONFIRMED both when the argument is absent and when it
        // holds another type.
        arguments?.getSerializable(NOTIFY_TYPE) as? NotifyType ?: NotifyType.UNCONFIRMED
    }

    override fun getViewModelClass(): Class<NotifyDetailViewModel> {
        return NotifyDetailViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_fragment_notify_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // First access to the lazy adapter happens here, after the view exists, so `activity` is
        // available to it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Local lazy delegate, created on its first read one line below.
        val manager: LinearLayoutManager by lazy {
            LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        // Subscribe only after the adapter and layout manager are attached, so the first emission
        // renders into a ready list.
        observe()
    }

    override fun initData() {
    }

    val adapter: CommAdapter<ConfirmModel> by lazy {
        // `list` is declared later in the class, but this lazy block runs only on first access,
        // after construction has set it.
        object : CommAdapter<ConfirmModel>(activity, R.layout.class_item_notify_detail, list) {
            override fun convert(holder: ViewHolder?, t: ConfirmModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.run {
                    val header = getView(R.id.ivHeader) as HeadImageView
                    val name = getView(R.id.tvName) as TextView
                    val time = getView(R.id.tvTime) as TextView
                    val signature = getView(R.id.ivSignature) as ImageView
                    t?.run {
                        header.loadBuddyAvatar(this.acctGuid)
                        name.text = this.name
                        time.text = TimeUtil.getMMddHHmmForString(this.confirmTime)
                        // Only a value of 1 shows the signature; any other value hides it.
                        if (this.isConfirm == 1) {
                            signature.visibility = View.VISIBLE
                            Glide.with(context!!).load(this.fileUrl).into(signature)
                        } else {
                            // Hiding is set explicitly because a recycled row may still show the
                            // signature from an earlier confirmed item.
                            signature.visibility = View.GONE
                        }
                    }

                }
            }
        }
    }
    var list: MutableList<ConfirmModel> = mutableListOf()
    private fun observe() {
        viewModel.notifyStateList.observe(this, Observer {
            // Null emissions leave the current list and visibility unchanged.
            it?.let {
                when (notifyType) {
                    NotifyType.UNCONFIRMED -> {
                        // Clear before refilling, so each emission replaces the rows rather than
                        // appending to them.
                        list.clear()
                        list.addAll(it.unConfirmList)
                    }
                    NotifyType.CONFIRMED -> {
                        list.clear()
                        list.addAll(it.confirmList)
                    }
                }
                // An empty result shows the mask instead of a blank list; any row swaps back to
                // the list.
                if (list.size == 0) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    requireView().findViewById<MaskView>(R.id.maskView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    requireView().findViewById<MaskView>(R.id.maskView).visibility = View.GONE
                }
                // Refresh after the visibility switch so the adapter redraws from the refilled
                // `list`.
                adapter.notifyDataSetChanged()
            }
        })
    }

}
