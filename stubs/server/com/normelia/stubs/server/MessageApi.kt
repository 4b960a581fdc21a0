// Stand-in for the school's REST server: the caller's message records (api/messageRecord).
package com.normelia.stubs.server

internal fun SchoolServer.messageApi() {
    get("api/messageRecord/list") { store.messageRecords(me.userGuid) }
}
