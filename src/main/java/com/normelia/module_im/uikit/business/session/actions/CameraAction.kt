/*
 * Adds a camera entry to the chat input panel: once storage and camera permissions are granted, it
 * shows a bottom popup offering a photo, a video, or cancel. A photo goes through the system
 * capture intent into a file kept in takeImageFile. A video goes through CaptureVideoActivity into
 * a temp path kept in videoFilePath and videoFile. onActivityResult uses the request code to pick
 * which kept file to send, so takePicture or chooseVideoFromCamera must set those fields before
 * the result arrives. Recorded videos are moved to a hash-named path and probed with MediaPlayer
 * for length and size before the message is sent.
 */
package com.normelia.module_im.uikit.business.session.actions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.activity.showBottomPop
import com.normelia.module.common.permission.requestPermissions
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.session.activity.CaptureVideoActivity
import com.normelia.module_im.uikit.business.session.helper.SendImageHelper
import com.normelia.module_im.uikit.common.media.imagepicker.Utils
import com.normelia.module_im.uikit.common.media.model.GenericFileProvider
import com.normelia.module_im.uikit.common.util.file.AttachmentStore
import com.normelia.module_im.uikit.common.util.storage.StorageType
import com.normelia.module_im.uikit.common.util.storage.StorageUtil
import com.normelia.module_im.uikit.common.util.string.MD5
import com.normelia.module_im.uikit.common.util.string.StringUtil

import java.io.File

class CameraAction : BaseAction(R.mipmap.im_session_photo, R.string.input_panel_camera) {
    /**
     * Separates recorder results from photo results in onActivityResult.
     */
    private val REQUEST_CODE_VIDEO = 1
    private val REQUEST_CODE = 4
    /**
     * Set by chooseVideoFromCamera and read in onCaptureVideoResult, which may replace videoFile
     * with the path the recorder returns.
     */
    private var videoFilePath: String? = null
    private var videoFile: File? = null
    /**
     * Photo output file; while it is null, takePicture does not launch the camera, and the photo
     * result sends nothing.
     */
    var takeImageFile: File? = null
    /**
     * Inflated once on first use and reused each time the popup is shown.
     */
    val bottomView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.im_camera_more_option_item, null)
    }

    val tvPhoto by lazy {
        bottomView.findViewById<TextView>(R.id.tvPhoto)
    }
    val tvVideo by lazy {
        bottomView.findViewById<TextView>(R.id.tvVideo)
    }

    val tvCancel by lazy {
        bottomView.findViewById<TextView>(R.id.tvCancel)
    }

    val PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * The listeners are set again on every click, so each one dismisses the popup window shown by
     * that click.
     */
    override fun onClick() {
        (activity as? FragmentActivity)?.requestPermissions(*PERMISSIONS) {
            val window = (activity as? FragmentActivity)?.showBottomPop(bottomView)

            tvPhoto.setOnClickListener {
                //拍照
                takePicture()
                window?.dismiss()
            }
            tvVideo.setOnClickListener {
                //录制视频
                chooseVideoFromCamera()
                window?.dismiss()
            }
            tvCancel.setOnClickListener {
                window?.dismiss()
            }
        }

    }

    /**
     * 拍照
     */
    internal fun takePicture() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // 判断存储卡是否可用，存储照片文件
        if (intent.resolveActivity(activity.packageManager) != null) {
            // Uses DCIM/camera on external storage when a card is present, otherwise the data
            // directory; createFile names the file with an IMG_ prefix and a .jpg suffix.
            var file: File? =
                if (Utils.existSDCard()) File(Environment.getExternalStorageDirectory(), "/DCIM/camera/")
                else Environment.getDataDirectory()
            file = Utils.createFile(file!!, "IMG_", ".jpg")
            takeImageFile = file
            file?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri = GenericFileProvider.getUriForFile(
                        activity,
                        activity?.applicationContext?.packageName + ".generic.file.provider", file
                    )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))// 传递照片存储路径
                }
            }
        }

        // Without an output file the camera is not started.
        if (takeImageFile == null) {
            return
        }
        activity?.startActivityForResult(intent, makeRequestCode(REQUEST_CODE))
    }

    /**
     * 录制视频
     */
    fun chooseVideoFromCamera() {
        // Recording is abandoned when video storage lacks space.
        if (!StorageUtil.hasEnoughSpaceForWrite(activity, StorageType.TYPE_VIDEO, true)) {
            return
        }
        // The recording goes to a temp file with a random UUID name, for example "<uuid>.mp4", and
        // is moved to its final place after capture.
        videoFilePath = StorageUtil.getWritePath(
            activity,
            StringUtil.get36UUID() + ".mp4", StorageType.TYPE_TEMP
        )
        videoFile = File(videoFilePath)
        CaptureVideoActivity.start(activity, videoFilePath, false, makeRequestCode(REQUEST_CODE_VIDEO))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture ends handling for both photos and videos.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE) {
            //拍照
            takeImageFile?.let {
                SendImageHelper.sendImage(activity, takeImageFile?.path, object : SendImageHelper.Callback {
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
        } else if (requestCode == REQUEST_CODE_VIDEO) {

            //录制的视频
            data?.let { onCaptureVideoResult(data) } ?: return
        }

    }

    fun onCaptureVideoResult(data: Intent) {
        // If the planned temp file was not written, the file name returned by the recorder is used
        // instead.
        if (videoFile?.exists() != true) {
            val videoPath = data.getStringExtra(CaptureVideoActivity.EXTRA_DATA_FILE_NAME)
            if (!TextUtils.isEmpty(videoPath)) {
                videoFile = File(videoPath)
            }
        }
        // Nothing is sent when neither path points to an existing file.
        if (videoFile == null || !(videoFile?.exists() ?: false)) return
        // An empty recording is deleted and not sent.
        if (videoFile!!.length() <= 0) {
            videoFile?.delete()
            return;
        }
        val videoPath: String? = videoFile?.path
        val md5 = MD5.getStreamMD5(videoPath)
        //将视频移动到对应的路径
        val path = StorageUtil.getWritePath(md5!! + ".mp4", StorageType.TYPE_VIDEO)
        val move = AttachmentStore.move(videoPath, path)
        // If the move fails, no message is sent.
        if (move) {
            // This local shadows the field, which still holds the temp path.
            val videoFile = File(path)
            //获取视频时长和宽高
            val mediaPlayer = getVideoMediaPlayer(videoFile)
            // Without a player, duration, height and width fall back to 0.
            val duration = mediaPlayer?.duration?.toLong() ?: 0L
            val height = mediaPlayer?.videoHeight ?: 0
            val width = mediaPlayer?.videoWidth ?: 0
            mediaPlayer?.release()
            //把视频消息封装
            val videoMessage =
                MessageBuilder.createVideoMessage(account, sessionType, videoFile, duration, width, height, md5)
            sendMessage(videoMessage)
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
