package com.normelia.module_im.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.normelia.module_im.R
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.team.TeamDataChangedObserver

/**
 * The signed-in account's teams; a tap opens the team's chat. Follows team changes while shown.
 */
class AdvancedTeamFragment : Fragment() {
    companion object {
        fun newInstance(): Fragment = AdvancedTeamFragment()
    }

    private val teams = ArrayList<Team>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView

    private val teamObserver = object : TeamDataChangedObserver {
        override fun onUpdateTeams(teams: MutableList<Team>?) = load()
        override fun onRemoveTeam(team: Team?) = load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.im_fragment_advanced_team, container, false)
        recyclerView = view.findViewById(R.id.rvTeams)
        emptyView = view.findViewById(R.id.tvEmpty)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = TeamAdapter()
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamObserver, true)
        load()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamObserver, false)
    }

    private fun load() {
        NIMClient.getService(TeamService::class.java).queryTeamList().setCallback(object : RequestCallback<List<Team>> {
            override fun onSuccess(param: List<Team>?) {
                teams.clear()
                teams.addAll(param.orEmpty())
                emptyView.visibility = if (teams.isEmpty()) View.VISIBLE else View.GONE
                recyclerView.adapter?.notifyDataSetChanged()
            }

            override fun onFailed(code: Int) {}
            override fun onException(exception: Throwable?) {}
        })
    }

    private inner class TeamAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.im_item_team, parent, false)) {}

        override fun getItemCount() = teams.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val team = teams[position]
            holder.itemView.findViewById<TextView>(R.id.tvTeamName).text = team.name ?: team.id
            Glide.with(holder.itemView).load(team.icon).placeholder(R.drawable.im_default_head)
                    .error(R.drawable.im_default_head).into(holder.itemView.findViewById<ImageView>(R.id.ivTeamIcon))
            holder.itemView.setOnClickListener { SessionHelper.startTeamSession(it.context, team.id) }
        }
    }
}
