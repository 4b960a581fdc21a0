// Stand-in for the NIM SDK's TeamFieldEnum: the fields this app reads or changes.
package com.netease.nimlib.sdk.team.constant

enum class TeamFieldEnum {
    Name,
    ICON
}
