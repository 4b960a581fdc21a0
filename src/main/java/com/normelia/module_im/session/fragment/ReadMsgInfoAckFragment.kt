/*
 * Shows the members of a team who have read one message, or those who have not, depending on a
 * flag fixed by newInstance. initData passes the message from the hosting activity's intent to the
 * view model and observes its ack info. Each emission sends the read or the unread account list to
 * refresh, which fetches the team, loads user infos and sorts accounts into teacher, parent,
 * student and ungrouped lists. showGroups then flattens those lists into ackModelList with a label
 * row ahead of each non-empty role, and the adapter draws label and member rows with different
 * layouts.
 */
package com.normelia.module_im.session.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.session.enums.GroupType
import com.normelia.module_im.session.enums.MemberType
import com.normelia.module_im.session.model.AckMsgModel
import com.normelia.module_im.session.model.AckMsgViewModel
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.business.session.model.UserExt
import com.normelia.module_im.uikit.business.team.activity.AdvancedTeamMemberInfoActivity
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import kotlinx.android.synthetic.main.im_fragment_read_msg_info_ack.view.*

/**
 * 消息已读/未读成员列表
 * */
class ReadMsgInfoAckFragment : BaseFragment<AckMsgViewModel>() {
    // The three role lists are filled only by addMember and read only by showGroups. Their entries
    // carry the team id and account but no label.
    var teacherList = mutableListOf<AckMsgModel>()
    var parentList = mutableListOf<AckMsgModel>()
    var studentList = mutableListOf<AckMsgModel>()
    // Holds accounts without a recognised role, or every account when hideGroup returns true.
    // showGroups appends it last with no label row.
    var commList = mutableListOf<AckMsgModel>()
    override fun getViewModelClass(): Class<AckMsgViewModel> = AckMsgViewModel::class.java

    // Missing arguments give false, so the fragment shows the unread list unless newInstance set
    // the flag.
    val isRead: Boolean by lazy {
        arguments?.getBoolean(IS_READ, false) ?: false
    }

    override fun initLayout(): Int = com.normelia.module_im.R.layout.im_fragment_read_msg_info_ack

    // The adapter is built on first access in initView, so context!! needs the fragment to be
    // attached by then. It is given ackModelList, which is initialised earlier in construction
    // than the lazy body runs. After each change to that list, showGroups calls
    // notifyDataSetChanged.
    val adapter: CommAdapter<AckMsgModel> by lazy {
        object : CommAdapter<AckMsgModel>(context!!, R.layout.im_ack_msg_info, ackModelList) {
            /**
             * Both getItemViewType and onCreateViewHolder compare against this type, so label rows
             * get the label layout and label binding.
             */
            val ITEM_TYPE_LABEL = 291
            override fun convert(holder: ViewHolder?, t: AckMsgModel?, position: Int) {
                super.convert(holder, t, position)
                // Label rows show only desc. Member rows load the avatar by account and the
                // display name for that account in team tid.
                if (getItemViewType(position) == ITEM_TYPE_LABEL) {
                    holder?.getView<TextView>(R.id.tvLabel)?.run {
                        t?.let {
                            text = it.desc
                        }
                    }
                } else {
                    holder?.getView<HeadImageView>(R.id.ivHeader)?.let { ivHeader ->
                        holder.getView<TextView>(R.id.tvName)?.let { tvName ->
                            t?.let {
                                ivHeader.loadBuddyAvatar(it.account)
                                tvName.text = TeamHelper.getTeamMemberDisplayName(it.tid, it.account)
                            }
                        }

                    }
                }
            }

            /**
             * Rows marked isLabel report the label type, and all other rows fall back to the base
             * adapter's type.
             */
            override fun getItemViewType(position: Int): Int {
                val bean = datas[position]
                if (bean.isLabel) {
                    return ITEM_TYPE_LABEL
                }
                return super.getItemViewType(position)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                if (viewType == ITEM_TYPE_LABEL) {
                    return ViewHolder.createViewHolder(
                        parent.context,
                        parent,
                        com.normelia.module_im.R.layout.im_team_member_label
                    )
                }
                return super.onCreateViewHolder(parent, viewType)
            }

            /**
             * The tap handler has no check on isLabel, so it opens the member info screen for any
             * tapped row, using that row's account and tid.
             */
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
                val model = datas[position]
                AdvancedTeamMemberInfoActivity.startActivityForResult(
                    activity,
                    model.account,
                    model.tid
                )
            }
        }
    }

    var ackModelList = arrayListOf<AckMsgModel>()

    override fun initView(savedInstanceState: Bundle?) {
        // view!! needs initView to run after the fragment's view exists.
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        view!!.recyclerView.adapter = adapter
        OverScrollDecoratorHelper.setUpOverScroll(view!!.recyclerView)

    }

    override fun initData() {
        // A missing extra, or one that is not an IMMessage, becomes null through as?, and that
        // null is still passed to viewModel.init.
        val msg = this.activity?.intent?.getSerializableExtra("EXTRA_MESSAGE") as? IMMessage
        viewModel.init(msg)
        viewModel.teamMsgAckInfo.observe(this, Observer {
            it?.let {
                // The shared list and the four role lists are cleared before each refresh, so a
                // new emission of teamMsgAckInfo replaces what the earlier ones left there.
                teacherList.clear()
                parentList.clear()
                studentList.clear()
                commList.clear()
                // isRead picks ackAccountList or unAckAccountList, and both go through the same
                // grouping in refresh.
                if (isRead) {
                    ackModelList.clear()
                    refresh(it.ackAccountList, it.teamId)
                } else {
                    ackModelList.clear()
                    refresh(it.unAckAccountList, it.teamId)
                }
            }
        })
    }

    // Returns true, meaning no role grouping, unless the team's extServer JSON gives a type that
    // GroupType maps to TEACHER, PARENT or STUDENT. A missing ext or type becomes an empty string.
    // A null team returns false, so grouping is still attempted.
    fun hideGroup(team: Team?): Boolean {
        if (team == null) return false
        val ext = Gson().fromJson(team.extServer, ExtServer::class.java)
        val type = ext?.type ?: ""
        return when (GroupType.getType(type)) {
            GroupType.TEACHER -> false
            GroupType.PARENT -> false
            GroupType.STUDENT -> false
            else -> true
        }
    }

    private fun refresh(list: MutableList<String>, teamId: String) {
        // onResult ignores success, so team may be null here and refresh still goes on to load the
        // user infos.
        NimUIKit.getTeamProvider().fetchTeamById(teamId, object : SimpleCallback<Team> {
            override fun onResult(success: Boolean, team: Team?, code: Int) {
                // The provider's result is cast straight to NimUserInfo so that addMember can read
                // extension.
                val users = NimUIKit.getUserInfoProvider().getUserInfo(list) as MutableList<NimUserInfo>
                // Sets the order as teacher, parent, student, then ungrouped. For example, with 2
                // teachers, no parents, 1 student and 1 ungrouped account, it appends label T, t1,
                // t2, label S, s1, c1, which is six rows.
                fun showGroups() {
                    if (teacherList.isNotEmpty()) {
                        ackModelList.add(AckMsgModel(teamId, desc = MemberType.TEACHER.type, isLabel = true))
                    }
                    ackModelList.addAll(teacherList)
                    if (parentList.isNotEmpty()) {

                        ackModelList.add(AckMsgModel(teamId, desc = MemberType.PARENT.type, isLabel = true))
                    }
                    ackModelList.addAll(parentList)
                    if (studentList.isNotEmpty()) {

                        ackModelList.add(AckMsgModel(teamId, desc = MemberType.STUDENT.type, isLabel = true))
                    }
                    ackModelList.addAll(studentList)
                    ackModelList.addAll(commList)
                    adapter.notifyDataSetChanged()
                }
                // If the cached lookup returned fewer users than requested accounts, every account
                // is fetched again asynchronously. In that case this method returns before the
                // role lists are filled, the list-building call below runs on the still-empty
                // lists, and the callback builds the list again once it has filled them.
                if (users.size < list.size) {
                    NimUIKit.getUserInfoProvider().getUserInfoAsync(
                        list,
                        object : SimpleCallback<List<UserInfo>> {
                            override fun onResult(success: Boolean, param: List<UserInfo>?, code: Int) {
                                // On failure nothing is added, so the list stays as the earlier
                                // showGroups call built it from the empty role lists.
                                if (success) {
                                    // This is the same split as the cached branch, but applied to
                                    // the freshly fetched users.
                                    if (hideGroup(team)) {
                                        param?.let {
                                            for (user in it) {
                                                commList.add(AckMsgModel(teamId, user.account))
                                            }

                                        }
                                    } else param?.let {
                                        for (user in it) {
                                            // The cast assumes the async provider returns
                                            // NimUserInfo instances.
                                            addMember(user as NimUserInfo, teamId)
                                        }
                                    }
                                    showGroups()
                                }
                            }
                        })
                } else {
                    if (hideGroup(team)) {
                        users.let {
                            for (user in it) {
                                commList.add(AckMsgModel(teamId, user.account))
                            }

                        }
                    } else users.let {
                        for (user in it) {
                            addMember(user, teamId)
                        }
                    }
                }

                // In the cached branch this is the only time the list is built, and it runs after
                // every user has been sorted.
                showGroups()
            }
        })
    }

    // The member's role comes from the first component of the UserExt parsed from the user's
    // extension JSON. A missing, empty or non-JSON extension, or a MemberType of NULL, puts the
    // account in the ungrouped list.
    private fun addMember(user: NimUserInfo, teamId: String) {
        user.extension?.let {
            // Takes the first component of UserExt. If Gson throws, or returns null, it falls back
            // to a default UserExt.
            val (type) =
                runCatching { Gson().fromJson(it, UserExt::class.java) }.getOrNull() ?: UserExt()
            when (MemberType.getType(type)) {
                MemberType.TEACHER -> {
                    teacherList.add(AckMsgModel(teamId, user.account))
                }
                MemberType.PARENT -> {
                    parentList.add(AckMsgModel(teamId, user.account))
                }
                MemberType.STUDENT -> {
                    studentList.add(AckMsgModel(teamId, user.account))
                }
                MemberType.NULL -> {
                    commList.add(AckMsgModel(teamId, user.account))
                }
            }

        } ?: run {
            commList.add(AckMsgModel(teamId, user.account))
        }
    }

    companion object {
        /**
         * This is the argument key that isRead reads. newInstance is the only shown code that
         * writes it.
         */
        const val IS_READ = "key_is_read"

        /**
         * Wraps the flag in a Bundle set as the fragment's arguments, so the flag is available to
         * the lazy isRead.
         */
        fun newInstance(
            isRead: Boolean,
        ): ReadMsgInfoAckFragment {
            val args = Bundle()
            args.putBoolean(IS_READ, isRead)
            val fragment = ReadMsgInfoAckFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
