package com.normelia.module_im.uikit.api.model.team

import com.netease.nimlib.sdk.team.model.Team

/** Told when teams of the signed-in account change or one is left. */
interface TeamDataChangedObserver {
    /**
     * teams is a fresh copy for each observer and may be changed freely.
     */
    fun onUpdateTeams(teams: MutableList<Team>?)

    fun onRemoveTeam(team: Team?)
}
