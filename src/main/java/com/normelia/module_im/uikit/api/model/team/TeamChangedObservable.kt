/*
 * Bridges NIM's TeamServiceObserver to two listener lists: team observers (updates and removals of
 * teams) and member observers. Every register or unregister call runs observeService, which
 * repeats all four SDK observe calls with true while the matching list has entries and false once
 * it is empty. The four SDK observers are fixed fields, so the same instances are attached and
 * detached each time. Both lists are CopyOnWriteArrayList, so SDK callbacks iterate a snapshot
 * even while registrations change.
 */
package com.normelia.module_im.uikit.api.model.team

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.team.TeamServiceObserver
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands NIM's team and member changes on to the screens that registered for them.
 */
object TeamChangedObservable {
    /**
     * addIfAbsent keeps each observer in a list at most once, and forEach walks a snapshot taken
     * when the callback starts.
     */
    private val teamObservers = CopyOnWriteArrayList<TeamDataChangedObserver>()
    private val memberObservers = CopyOnWriteArrayList<TeamMemberDataChangedObserver>()

    /**
     * Each observer gets its own mutable copy of the teams, so one observer's changes to its list
     * do not reach the next.
     */
    private val teamUpdate = Observer<List<Team>> { teams -> teamObservers.forEach { it.onUpdateTeams(teams.toMutableList()) } }
    private val teamRemove = Observer<Team> { team -> teamObservers.forEach { it.onRemoveTeam(team) } }
    private val memberUpdate = Observer<List<TeamMember>> { members -> memberObservers.forEach { it.onUpdateTeamMember(members) } }
    private val memberRemove = Observer<List<TeamMember>> { members -> memberObservers.forEach { it.onRemoveTeamMember(members) } }

    fun registerTeamDataChangedObserver(observer: TeamDataChangedObserver, register: Boolean) {
        // Unregistering an observer that is not in the list changes nothing, but observeService
        // still runs.
        if (register) teamObservers.addIfAbsent(observer) else teamObservers.remove(observer)
        observeService()
    }

    fun registerTeamMemberDataChangedObserver(observer: TeamMemberDataChangedObserver, register: Boolean) {
        if (register) memberObservers.addIfAbsent(observer) else memberObservers.remove(observer)
        observeService()
    }

    /** Observes NIM while anybody here listens (NIM forgets its observers when it starts again). */
    private fun observeService() {
        // Example: if the last team observer leaves while a member observer remains, both team
        // calls pass false and both member calls pass true.
        val service = NIMClient.getService(TeamServiceObserver::class.java)
        service.observeTeamUpdate(teamUpdate, teamObservers.isNotEmpty())
        service.observeTeamRemove(teamRemove, teamObservers.isNotEmpty())
        service.observeMemberUpdate(memberUpdate, memberObservers.isNotEmpty())
        service.observeMemberRemove(memberRemove, memberObservers.isNotEmpty())
    }
}
