// Stand-in for the NIM SDK's TeamFieldEnum: the fields this app reads or changes.
package com.netease.nimlib.sdk.team.constant

enum class TeamFieldEnum {
    Name,
    ICON,
    Announcement,
    /** The app server's JSON about the team, which only the server sets. */
    Ext_Server_Only
}
