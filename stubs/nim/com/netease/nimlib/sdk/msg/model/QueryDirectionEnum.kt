// Stand-in for the NIM SDK's QueryDirectionEnum: older or newer than the anchor message.
package com.netease.nimlib.sdk.msg.model

enum class QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
