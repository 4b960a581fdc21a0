// Stand-in for the NIM SDK's TeamServiceObserver: the observers of team and member changes.
package com.netease.nimlib.sdk.team

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import java.util.concurrent.CopyOnWriteArrayList

interface TeamServiceObserver {
    fun observeTeamUpdate(observer: Observer<in List<Team>>, register: Boolean)

    fun observeTeamRemove(observer: Observer<in Team>, register: Boolean)

    fun observeMemberUpdate(observer: Observer<in List<TeamMember>>, register: Boolean)

    fun observeMemberRemove(observer: Observer<in List<TeamMember>>, register: Boolean)
}

internal class TeamServiceObserverImpl : TeamServiceObserver {
    override fun observeTeamUpdate(observer: Observer<in List<Team>>, register: Boolean) =
            toggle(TeamCloud.teamUpdateObservers, observer, register)

    override fun observeTeamRemove(observer: Observer<in Team>, register: Boolean) =
            toggle(TeamCloud.teamRemoveObservers, observer, register)

    override fun observeMemberUpdate(observer: Observer<in List<TeamMember>>, register: Boolean) =
            toggle(TeamCloud.memberUpdateObservers, observer, register)

    override fun observeMemberRemove(observer: Observer<in List<TeamMember>>, register: Boolean) =
            toggle(TeamCloud.memberRemoveObservers, observer, register)

    private fun <T> toggle(list: CopyOnWriteArrayList<T>, observer: T, register: Boolean) {
        if (register) list.addIfAbsent(observer) else list.remove(observer)
    }
}
