/*
 * String key names: each value is its constant's name in camel case, with any KEY_ prefix dropped
 * (KEY_NOS_UPLOAD_LBS gives "nosUploadLbs"). Since const values are copied in where they are used,
 * editing a string changes which entry every lookup by that key finds.
 */
package com.normelia.module_im.contact.constant

const val KEY_APP_KEY = "appKey"
const val KEY_LBS = "lbs"
const val KEY_NOS_UPLOAD = "nosUpload"
const val KEY_NOS_SUPPORT_HTTPS = "nosSupportHttps"
const val KEY_NOS_DOWNLOAD_URL_FORMAT = "nosDownloadUrlFormat"
const val KEY_NOS_UPLOAD_LBS = "nosUploadLbs"
const val KEY_NOS_UPLOAD_DEFAULT_LINK = "nosUploadDefaultLink"
const val KEY_DEFAULT_LINK = "defaultLink"
const val KEY_MODULE = "module"
/**
 * From here, keys come in groups by prefix, and each group starts with its certificate-name key.
 */
const val HW_CERTIFICATE_NAME = "hwCertificateName"
const val HW_APP_ID = "hwAppId"
const val VIVO_CERTIFICATE_NAME = "vivoCertificateName"
const val XM_CERTIFICATE_NAME = "xmCertificateName"
const val XM_APP_ID = "xmAppId"
const val XM_APP_KEY = "xmAppKey"
const val OPPO_CERTIFICATE_NAME = "oppoCertificateName"
const val OPPO_APP_KEY = "oppoAppKey"
const val OPPO_APP_ID = "oppoAppId"
const val OPPO_APP_SERCET = "oppoAppSercet"
const val MZ_CERTIFICATE_NAME = "mzCertificateName"
const val MZ_APP_ID = "mzAppId"
const val MZ_APP_KEY = "mzAppKey"
