// Stand-in for the NIM SDK's CreateTeamResult: the new team and the accounts that could not join.
package com.netease.nimlib.sdk.team.model

class CreateTeamResult(val team: Team, val failedInviteAccounts: List<String>)
