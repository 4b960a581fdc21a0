/*
 * Builds route path strings by joining a private group prefix with a page name, so each public
 * path has the form /group/Name and each group's prefix is written once.
 */
package com.normelia.module.common.constant

private const val COMM = "/comm/"
/**
 * Expands to /comm/test, whose page name is lowercase unlike the rest.
 */
const val COMM_TEST = "${COMM}test"

//安盾模块
private const val MAIN = "/main/"
const val MAIN_LOGIN = "${MAIN}Login"
const val MAIN_FINGER = "${MAIN}Finger"
const val MAIN_GESTURE = "${MAIN}Gesture"
const val MAIN_GLOBAL_SEARCH = "${MAIN}GlobalSearch"

//IM核心模块
private const val IM = "/im/"
const val IM_LOGIN = "${IM}Login"
const val IM_LOGOUT = "${IM}Logout"
const val IM_MAIN = "${IM}Main"
const val IM_CONTACT = "${IM}Contact"
const val IM_ADDRESS_BOOK = "${IM}AddressBook"
const val IM_SESSION = "${IM}SessionList"

//班级模块
private const val CLASS = "/class/"
const val CLASS_NOTIFY_DETAIL = "${CLASS}NotifyDetail"
const val CLASS_PUBLISH_NOTIFY = "${CLASS}PublishNotify"
/**
 * Resolves to /class/Notify.
 */
const val CLASS_ONLINE_NOTIFY = "${CLASS}Notify"
const val CLASS_PUBLISH_HOMEWORK = "${CLASS}PublishHomework"
const val CLASS_HOMEWORK_DETAIL = "${CLASS}HomeworkDetail"
const val CLASS_HOMEWORK_PERSONAL_DETAIL = "${CLASS}PersonalHomeworkDetail"
const val CLASS_ONLINE_HOMEWORK = "${CLASS}OnlineHomework"
const val CLASS_LEAVE = "${CLASS}Leave"
const val CLASS_LEAVE_DETAIL = "${CLASS}LeaveDetail"
const val CLASS_AUDIO_STOP = "${CLASS}AudioStop"
/**
 * Resolves to /class/Achievement, without the Detail suffix its name carries.
 */
const val CLASS_ACHIEVEMENT_DETAIL = "${CLASS}Achievement"
const val CLASS_ACHIEVEMENT_RANK = "${CLASS}AchievementRank"
const val CLASS_SCHEDULE = "${CLASS}Schedule"
const val CLASS_CONTACT = "${CLASS}Contact"
