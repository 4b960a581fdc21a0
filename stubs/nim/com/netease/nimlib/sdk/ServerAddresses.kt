// Stand-in for the NIM SDK's ServerAddresses: a private deployment's addresses (fields as the SDK's).
package com.netease.nimlib.sdk

class ServerAddresses {
    @JvmField var module: String? = null
    @JvmField var lbs: String? = null
    @JvmField var defaultLink: String? = null
    @JvmField var nosUploadLbs: String? = null
    @JvmField var nosUploadDefaultLink: String? = null
    @JvmField var nosDownloadUrlFormat: String? = null
    @JvmField var nosUpload: String? = null
    @JvmField var nosSupportHttps: Boolean = false
}
