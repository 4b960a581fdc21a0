// Stand-in for the NIM SDK's TeamTypeEnum: the kind of team created.
package com.netease.nimlib.sdk.team.constant

enum class TeamTypeEnum {
    /**
     * Only Advanced exists in this stub; the SDK's enum also has Normal.
     */
    Advanced
}
