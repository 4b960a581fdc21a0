// Stand-in for the NIM SDK's SDKOptions: the options this app sets at NIMClient.init.
package com.netease.nimlib.sdk

class SDKOptions {
    @JvmField var appKey: String? = null
    /** A private deployment's server addresses; null for NetEase's cloud. */
    @JvmField var serverConfig: ServerAddresses? = null
    /** Where the SDK keeps its files. */
    @JvmField var sdkStorageRootPath: String? = null
    @JvmField var statusBarNotificationConfig: StatusBarNotificationConfig? = null
}
