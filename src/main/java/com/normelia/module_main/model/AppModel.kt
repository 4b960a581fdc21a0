package com.normelia.module_main.model

import com.normelia.module_main.adapter.ClassAdapter

/**
 * One app tile of a class card: its name, icon, unread count and what it opens.
 */
data class AppModel(
        var name: String,
        var imgResource: Int,
        var unRead: Int,
        var app: ClassAdapter.ClassAppEnum
)
