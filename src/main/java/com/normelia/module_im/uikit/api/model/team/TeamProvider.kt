/*
 * Looks up teams and their members through NIM's TeamService in two forms. The get methods call
 * the SDK's block queries and return at once. The fetch methods wait for the SDK's
 * RequestCallback, which Forward passes on to a SimpleCallback.
 */
package com.normelia.module_im.uikit.api.model.team

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.normelia.module_im.uikit.api.model.SimpleCallback

/**
 * Teams and their members through NIM's TeamService, answered at once or through a callback.
 */
object TeamProvider {
    /**
     * The getter asks NIMClient for the service on each access.
     */
    private val service get() = NIMClient.getService(TeamService::class.java)

    fun getTeamById(teamId: String): Team? = service.queryTeamBlock(teamId)

    fun fetchTeamById(teamId: String, callback: SimpleCallback<in Team>) =
            service.queryTeam(teamId).setCallback(Forward(callback))

    /**
     * Returns a new mutable list, so callers can change it without touching the list the SDK
     * returned.
     */
    fun getTeamMemberList(teamId: String): MutableList<TeamMember> = service.queryMemberListBlock(teamId).toMutableList()

    fun fetchTeamMemberList(teamId: String, callback: SimpleCallback<in List<TeamMember>>) =
            service.queryMemberList(teamId).setCallback(Forward(callback))

    /**
     * Maps the SDK's answers to SimpleCallback: success gives (true, param, RES_SUCCESS), failure
     * gives (false, null, code), and an exception gives (false, null, 0).
     */
    private class Forward<T>(private val callback: SimpleCallback<in T>) : RequestCallback<T> {
        // A null param on success is passed on as null.
        override fun onSuccess(param: T?) = callback.onResult(true, param, ResponseCode.RES_SUCCESS.toInt())
        override fun onFailed(code: Int) = callback.onResult(false, null, code)
        override fun onException(exception: Throwable?) = callback.onResult(false, null, 0)
    }
}
