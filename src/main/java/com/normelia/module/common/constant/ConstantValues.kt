/*
 * Declares string key constants shared across modules, grouped by prefix: KEY_ and VALUE_ names
 * are grouped by feature, and the SF_ names sit together in one block.
 */
package com.normelia.module.common.constant

const val KEY_SCHOOL_ID = "key_school_id"
const val KEY_CLASS_ID = "key_class_id"
const val KEY_TEAM_ID = "key_team_id"

const val SF_TOKEN = "sf_token"
const val SF_USER_ACCOUNT = "account"
const val SF_USER_TOKEN = "token"
const val SF_USER_TYPE = "user_type"
const val SF_GESTURELOCK = "sf_gesturelock"
const val SF_FINGERPRINT = "sf_fingerprint"
const val SF_SCHOOL_ID = "sf_school_id"

const val CREATE_TEAM_RESULT_DATA = "create_team_result_data"
const val KEY_TEAM_TYPE = "key_team_type"
const val VALUE_INVITE_TEAM_MEMBER = "value_invite_team_member"
const val VALUE_CREATE_TEAM = "value_create_team"

const val KEY_NOTIFY_ID = "key_notify_id"
const val KEY_LEAVE_ID = "key_leave_id"
const val KEY_SCHOOL_NAME = "key_school_name"
const val KEY_DEPT_NAME = "key_dept_name"
const val KEY_DEPT_ID = "key_dept_id"
const val KEY_IS_ADDRESS_BOOK = "key_is_address_book"
const val KEY_ACHIEVEMENT_ID = "key_achievement_id"
const val KEY_HOMEWORK_ID = "key_homework_id"
/**
 * The stored value ends in title, while the constant's name ends in NAME.
 */
const val KEY_HOMEWORK_NAME = "key_homework_title"

const val KEY_USER_GUID = "key_user_guid"
const val KEY_FROM_IM = "key_from_im"

/**
 * These two values are camel case, unlike the snake case keys above, so a literal written to match
 * that pattern would not match them.
 */
const val KEY_IS_HOMEWORK = "isHomework"
const val KEY_KICK_OUT = "kickOut"
