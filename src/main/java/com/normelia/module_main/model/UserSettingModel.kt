package com.normelia.module_main.model

/**
 * The answer of api/addressBook/searchUserSettingInfo; the app reads none of its fields.
 */
class UserSettingModel
