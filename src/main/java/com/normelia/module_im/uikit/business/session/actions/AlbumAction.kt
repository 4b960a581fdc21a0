/*
 * Adds an album entry to the chat input panel: after the storage permissions are granted it opens
 * a picker, and it turns each returned path into one message. The picked paths come back through
 * onActivityResult. Video files are copied to a path named by their MD5 hash, probed with a
 * MediaPlayer for length and size, and sent as video messages. Every other file goes through
 * SendImageHelper, whose callback builds either a chat room image message or a normal image
 * message.
 */
package com.normelia.module_im.uikit.business.session.actions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.permission.requestPermissions
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.session.helper.SendImageHelper
import com.normelia.module_im.uikit.common.ToastHelper
import com.normelia.module_im.uikit.common.media.imagepicker.ui.ImageTakeActivity
import com.normelia.module_im.uikit.common.util.file.AttachmentStore
import com.normelia.module_im.uikit.common.util.file.FileUtil
import com.normelia.module_im.uikit.common.util.storage.StorageType
import com.normelia.module_im.uikit.common.util.storage.StorageUtil
import com.normelia.module_im.uikit.common.util.string.MD5

import java.io.File

class AlbumAction : BaseAction(R.mipmap.im_session_photo, R.string.input_panel_album) {
    /**
     * Local code for the picker request; onClick passes it through makeRequestCode before
     * launching.
     */
    private val REQUEST_CODE = 4
    /**
     * Both storage permissions must be granted before the picker opens.
     */
    val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * The picker starts only inside the permission callback, with no preselected items and a limit
     * of 9.
     */
    override fun onClick() {
        (activity as? FragmentActivity)?.requestPermissions(*PERMISSIONS) {
            //启动相册
            CommUtils.onPickPhotoAndVideo(
                activity,
                makeRequestCode(REQUEST_CODE),
                ArrayList(),
                9
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing result intent ends handling before the request code is
        // checked.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_CODE) {
            //相册返回
            val paths = data.getStringArrayListExtra(ImageTakeActivity.EXTRA_SELECTED_PHOTOS)
            // A null or empty selection sends nothing.
            if (paths == null || paths.size == 0) return
            // Each path is handled on its own, so one pick can mix videos and images and yields
            // one message per file.
            paths.forEach {
                val ext = CommUtils.getExtensionName(it)
                // Only the extension decides the branch; any file whose extension is not a video
                // type is sent as an image.
                if (CommUtils.isVideo(ext)) {
                    //发送视频
                    //把视频复制到对应对路径
                    val md5 = MD5.getStreamMD5(it)
                    // The target name is the content hash plus the original extension, so a clip
                    // "a.mp4" whose hash is h is stored as "h.mp4" under video storage.
                    val path = StorageUtil.getWritePath(md5 + "." + FileUtil.getExtensionName(it), StorageType.TYPE_VIDEO)
                    //复制文件
                    val file = AttachmentStore.copy(it, path)
                    // A result of -1 means the copy failed; only this file is skipped with a
                    // toast, and the loop continues with the rest.
                    if (file == -1L) {
                        ToastHelper.showToast(activity, R.string.video_exception)
                    } else {
                        val videoFile = File(path)
                        val mediaPlayer = getVideoMediaPlayer(videoFile)
                        //获取视频的时长宽高
                        val duration = mediaPlayer?.duration?.toLong() ?: 0L
                        val height = mediaPlayer?.videoHeight ?: 0
                        val width = mediaPlayer?.videoWidth ?: 0
                        // The player is used only to read metadata and is released before the
                        // message is built.
                        mediaPlayer?.release()
                        //视频消息的封装
                        val videoMessage = MessageBuilder.createVideoMessage(getAccount(), sessionType, videoFile, duration, width, height, md5)
                        sendMessage(videoMessage)
                    }
                } else {
                    //发送图片
                    SendImageHelper.sendImage(activity, it, object : SendImageHelper.Callback {
                        override fun sendImage(file: File, isHigh: Boolean) {
                            val message: IMMessage
                            //判断是否是聊天室
                            if (container != null && container.sessionType == SessionTypeEnum.ChatRoom) {
                                //聊天室的消息封装
                                message = ChatRoomMessageBuilder.createChatRoomImageMessage(
                                    account, file, file.name
                                )
                            } else {
                                //图片消息的封装
                                message = MessageBuilder.createImageMessage(
                                    account, sessionType, file, file.name
                                )
                            }
                            sendMessage(message)
                        }
                    })

                }
            }
        }


    }

    /**
     * Exceptions from MediaPlayer.create are printed and turned into null, so callers treat a
     * throw the same way as a failed create.
     */
    private fun getVideoMediaPlayer(videoFile: File): MediaPlayer? {
        return try {
            MediaPlayer.create(activity, Uri.fromFile(videoFile))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }
}
