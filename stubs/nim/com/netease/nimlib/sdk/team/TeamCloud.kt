// Stand-in for the NIM cloud's team side beyond NimCloud's teams, members and creators: the managers,
// each member's mute setting, and the team observers of this device (told on the main thread).
package com.netease.nimlib.sdk.team

import android.os.Handler
import android.os.Looper
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import java.util.concurrent.CopyOnWriteArrayList

internal object TeamCloud {
    const val CODE_NO_PERMISSION = 802

    /** The manager accounts of each team. */
    val managers = mutableMapOf<String, MutableSet<String>>()
    /** The accounts that muted each team. */
    val muted = mutableMapOf<String, MutableSet<String>>()
    private var lastId = 1000

    val teamUpdateObservers = CopyOnWriteArrayList<Observer<in List<Team>>>()
    val teamRemoveObservers = CopyOnWriteArrayList<Observer<in Team>>()
    val memberUpdateObservers = CopyOnWriteArrayList<Observer<in List<TeamMember>>>()
    val memberRemoveObservers = CopyOnWriteArrayList<Observer<in List<TeamMember>>>()

    fun newTeamId(): String = "g" + (++lastId)

    fun isOwner(teamId: String, account: String) = NimCloud.teamCreators[teamId] == account

    fun isManager(teamId: String, account: String) = managers[teamId]?.contains(account) == true

    /** The members of [teamId], or the failure the SDK answers for an unknown team. */
    fun membersOf(teamId: String): MutableList<String> = NimCloud.teamMembers[teamId] ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)

    /** Fails unless the signed-in account owns or manages [teamId]; answers that account. */
    fun requireManager(teamId: String): String {
        val me = NimCloud.currentAccount()
        membersOf(teamId)
        if (!isOwner(teamId, me) && !isManager(teamId, me)) throw NimFailure(CODE_NO_PERMISSION)
        return me
    }

    /** Tells this device's observers that [teamId] changed. */
    fun teamChanged(teamId: String) {
        val team = TeamServiceImpl.team(teamId) ?: return
        Handler(Looper.getMainLooper()).post { teamUpdateObservers.forEach { it.onEvent(listOf(team)) } }
    }

    fun membersChanged(teamId: String, accounts: List<String>) {
        val members = accounts.map { TeamServiceImpl.member(teamId, it) }
        Handler(Looper.getMainLooper()).post { memberUpdateObservers.forEach { it.onEvent(members) } }
        teamChanged(teamId)
    }

    /** [accounts] left [teamId]: this device hears the team removed if its own account left. */
    fun membersRemoved(teamId: String, accounts: List<String>, team: Team) {
        val members = accounts.map { TeamServiceImpl.member(teamId, it) }
        val me = NimCloud.account
        Handler(Looper.getMainLooper()).post {
            memberRemoveObservers.forEach { it.onEvent(members) }
            if (me != null && me in accounts) teamRemoveObservers.forEach { it.onEvent(team) }
        }
        teamChanged(teamId)
    }

    fun reset() {
        managers.clear()
        muted.clear()
        lastId = 1000
        teamUpdateObservers.clear()
        teamRemoveObservers.clear()
        memberUpdateObservers.clear()
        memberRemoveObservers.clear()
    }
}
