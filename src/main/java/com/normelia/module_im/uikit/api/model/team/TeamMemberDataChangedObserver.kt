package com.normelia.module_im.uikit.api.model.team

import com.netease.nimlib.sdk.team.model.TeamMember

/** Told when team members join or change role, or leave. */
interface TeamMemberDataChangedObserver {
    /**
     * Every observer receives the same list, as NIM gave it.
     */
    fun onUpdateTeamMember(members: List<TeamMember>?)

    fun onRemoveTeamMember(members: List<TeamMember>?)
}
