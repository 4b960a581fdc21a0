// Stand-in for the NIM SDK's TeamMemberType: a member's role in a team.
package com.netease.nimlib.sdk.team.constant

enum class TeamMemberType {
    Normal, Owner, Manager
}
