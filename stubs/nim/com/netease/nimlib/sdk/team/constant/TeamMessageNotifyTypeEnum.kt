// Stand-in for the NIM SDK's TeamMessageNotifyTypeEnum: which team messages notify the member.
package com.netease.nimlib.sdk.team.constant

enum class TeamMessageNotifyTypeEnum {
    /**
     * Only All and Mute exist in this stub; the SDK's enum also has Manager, which notifies only
     * of managers' messages.
     */
    All, Mute
}
