/*
 * Callbacks with one method per permission group: storage, camera, microphone, location and
 * reading SMS.
 */
package com.normelia.module.common.base.interfaces

interface IPermissionCallback {

    /**
     * 存储权限响应
     */
    fun onStoragePermit()

    /**
     * 摄像机权限响应
     */
    fun onCameraPermit()

    /**
     * 麦克风权限响应
     */
    fun onRecordAudioPermit()

    /**
     * 定位权限响应
     */
    fun onLocationPermit()

    /**
     * 读信息权限响应
     */
    fun onReadSMSPermit()

}
