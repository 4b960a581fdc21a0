// Stand-in for the NIM SDK's CreateTeamResult: the new team.
package com.netease.nimlib.sdk.team.model

class CreateTeamResult(val team: Team)
