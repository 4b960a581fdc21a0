package com.normelia.module_im.uikit.business.team.model

/**
 * One team announcement: who published it, when (in seconds) and its text.
 */
class Announcement(val id: String, val creator: String, val title: String, val content: String, val time: Long)
