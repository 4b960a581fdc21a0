package com.normelia.module_im.uikit.impl.cache

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team

/**
 * Looks teams up by id through NIM's TeamService.
 */
class TeamDataCache private constructor() {

    /**
     * Nothing is cached here: every call asks TeamService.
     */
    fun getTeamById(teamId: String): Team? =
        NIMClient.getService(TeamService::class.java).queryTeamBlock(teamId)

    companion object {
        // One instance for the process, created with the companion object.
        private val instance = TeamDataCache()

        @JvmStatic
        fun getInstance(): TeamDataCache = instance
    }
}
