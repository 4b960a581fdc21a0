/*
 * Lets the user attach up to nine photos or videos, plus voice recordings, and keeps the attached
 * items in fileList and audioList so a caller can read them back as ParamFile lists. Clicks on the
 * album, camera and voice areas first ask for permissions, then open a picker, the camera, a video
 * capture screen or the host activity's voice recorder. Picked or captured paths go to the view
 * model's upload calls. The upload results come back through three observed maps, whose observers
 * append FileUrl or AudioFile items to the lists the adapters show. initView must run before any
 * click or result, since it creates adapter and registers the observers.
 */
package com.normelia.module_classes.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.normelia.module.common.activity.showBottomPop
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.permission.requestPermissions
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.TakePhotoAdapter
import com.normelia.module_classes.adapter.VoiceAdapter
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_classes.params.ParamFile
import com.normelia.module_im.uikit.business.session.activity.CaptureVideoActivity
import com.normelia.module_im.uikit.common.media.imagepicker.ImagePicker
import com.normelia.module_im.uikit.common.media.imagepicker.option.DefaultImagePickerOption
import com.normelia.module_im.uikit.common.media.imagepicker.option.ImagePickerOption
import com.normelia.module_im.uikit.common.media.imagepicker.ui.ImageTakeActivity
import com.normelia.module_im.uikit.common.media.model.GLImage
import com.normelia.module_im.uikit.common.util.storage.StorageType
import com.normelia.module_im.uikit.common.util.storage.StorageUtil
import com.normelia.module_im.uikit.common.util.string.StringUtil

import kotlinx.android.synthetic.main.class_fragment_take_photo_view.*

import java.io.File

class TakePhotoView : BaseFragment<BaseViewModel>() {


    companion object {
        /**
         * Request codes for single-photo capture and video capture; onActivityResult tells results
         * apart by these codes and by the album code 233.
         */
        const val REQUEST_CODE_CAMERA = 0x333
        const val REQUEST_CODE_VIDEO = 0x444

        /**
         * Asked before both album and camera, so picking from the album also asks for camera and
         * microphone access.
         */
        val PERMISSIONS = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
        )
        /**
         * Used for the voice area only: storage and microphone, without camera.
         */
        val AUDIO_PERMISSIONS = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        )
        const val IS_EDIT = "is_edit"
        const val FILE_LIST = "file_list"
        const val AUDIO_LIST = "audio_list"
        const val PATH_LIST = "path_list"
        const val SHOW_AUDIO = "show_audio"

        /**
         * Builds the fragment with items already attached and a flag for showing the voice area;
         * the lists go in as Parcelable lists and are read back lazily from the arguments.
         */
        fun newInstance(fileList: ArrayList<FileUrl> = ArrayList(),
                        isEdit: Boolean = false, showAudio: Boolean = false,
                        audioList: ArrayList<AudioFile> = ArrayList()): Fragment {

            return TakePhotoView().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_EDIT, isEdit)
                    putParcelableArrayList(FILE_LIST, fileList)
                    putParcelableArrayList(AUDIO_LIST, audioList)
                    putBoolean(SHOW_AUDIO, showAudio)
                }
            }
        }

        /**
         * Variant for local paths that are not uploaded yet: initView uploads them with the first
         * view, and they reach fileList through the upload observer.
         */
        fun newInstance(pathList: ArrayList<String>, isEdit: Boolean = false,
                        audioList: ArrayList<AudioFile> = ArrayList()): Fragment {
            return TakePhotoView().apply {
                arguments = Bundle().apply {
                    putStringArrayList(PATH_LIST, pathList)
                    putParcelableArrayList(AUDIO_LIST, audioList)
                    putBoolean(SHOW_AUDIO, isEdit)
                }
            }
        }
    }


    override fun initLayout(): Int = R.layout.class_fragment_take_photo_view

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    /**
     * Each argument is read once, on first access; with no arguments the lists start empty and the
     * flags are false.
     */
    val isEdit: Boolean by lazy { arguments?.getBoolean(IS_EDIT) ?: false }
    val fileList: ArrayList<FileUrl> by lazy { arguments?.getParcelableArrayList(FILE_LIST)
            ?: ArrayList() }
    val audioList: ArrayList<AudioFile> by lazy { arguments?.getParcelableArrayList(AUDIO_LIST)
            ?: ArrayList() }
    val pathList: ArrayList<String> by lazy { arguments?.getStringArrayList(PATH_LIST)
            ?: ArrayList() }
    val showAudio: Boolean by lazy { arguments?.getBoolean(SHOW_AUDIO, false) ?: false }
    /**
     * Recreated on every initView over the same fileList; the observers read this field when they
     * run, so they notify the newest adapter.
     */
    lateinit var adapter: TakePhotoAdapter
    /** Set once the first view is made: what initView does for the fragment, not for a view, is done then only. */
    private var viewMade = false

    var voicePaths = ArrayList<AudioFile>()
    /**
     * Built on first use because it needs context, so it must not be touched before the fragment
     * is attached; it shows audioList itself, so appended items appear after a notify.
     */
    val voiceAdapter by lazy { VoiceAdapter(context!!, audioList, true) }
    /**
     * The camera choice popup is inflated once and reused; its three TextViews get new listeners
     * each time it opens.
     */
    val popupView: View by lazy {
        View.inflate(context, R.layout.class_more_option_camera, null)
    }
    val tvPhoto: TextView by lazy { popupView.findViewById<TextView>(R.id.tvPhoto) }
    val tvVideo: TextView by lazy { popupView.findViewById<TextView>(R.id.tvVideo) }
    val tvCancel: TextView by lazy { popupView.findViewById<TextView>(R.id.tvCancel) }
    /**
     * Assigned each time the popup opens, so it must not be read before the first camera click
     * with showAudio set.
     */
    lateinit var popupWindow: PopupWindow

    override fun initView(savedInstanceState: Bundle?) {
        if (showAudio) {
            llVoice.visibility = View.VISIBLE
        } else {
            llVoice.visibility = View.GONE
        }
        llCamera.setOnClickListener(this)
        llAlbum.setOnClickListener(this)
        llVoice.setOnClickListener(this)
        adapter = TakePhotoAdapter(context!!, fileList)
        // Paths passed in through arguments are uploaded once, with the first view, and arrive in
        // fileList through the observer below.
        if (pathList.isNotEmpty() && !viewMade)
            viewModel.upload(pathList.toMutableList())
        rvPhoto.adapter = adapter
        rvPhoto.layoutManager = GridLayoutManager(activity, 3)
        rvVoice.adapter = voiceAdapter
        rvVoice.layoutManager = GridLayoutManager(activity, 3)
        // The observers belong to the fragment and stay through a new view (pager, back stack), so
        // they are added with the first view only: a second set would append every result again.
        if (viewMade) return
        viewMade = true
        // Each emission maps every entry of the result map, in map order, to a FileUrl and appends
        // it to fileList; nothing is removed or checked for duplicates here.
        viewModel.uploadModelMap.observe(this, Observer {
            it.entries.map { entry ->
                FileUrl(entry.value.guid, entry.value.fileType,
                        entry.value.name, entry.value.path, entry.key)
            }.toCollection(fileList)
            adapter.notifyDataSetChanged()
        })
        // Only video results set firstImage, and the album code relies on that field to tell
        // videos from local images.
        viewModel.videoUploadModelMap.observe(this, Observer {
            it.entries.map { entry ->
                FileUrl(entry.value.guid, entry.value.fileType,
                        entry.value.name, entry.value.path, entry.key,firstImage = entry.value.firstImage)
            }.toCollection(fileList)
            adapter.notifyDataSetChanged()
        })
        // Voice results go to audioList in the same way, with the duration taken from the upload
        // result.
        viewModel.voiceUploadModelMap.observe(this, Observer {
            it.entries.map { entry ->
                AudioFile(entry.value.guid, entry.value.name,
                        entry.value.path, entry.value.audioDuration, entry.key)
            }.toCollection(audioList)
            voiceAdapter.notifyDataSetChanged()
        })
    }

    override fun initData() {}

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.llAlbum -> {
                // Nine is the cap on photos and videos together; at nine, the album and camera
                // only show a toast.
                if (fileList.size >= 9) {
                    context?.let {
                        Toast.makeText(context, "图片或视频数量最多为9个", Toast.LENGTH_SHORT)
                                .show()
                    }
                    return
                }
                activity?.requestPermissions(*PERMISSIONS) {
                    // 已选中的本地图片（不含视频）
                    val imagePaths = arrayListOf<String>()
                    // Local images are entries with no firstImage and a non-empty local path; they
                    // are handed to the picker as already selected.
                    imagePaths.addAll(fileList.filter { file -> file.firstImage.isEmpty() && file.localPath.isNotEmpty() }.map { file -> file.localPath })
                    // The limit counts the preselected images back in: with 5 files, 3 of them
                    // local images, 9 - (5 - 3) = 7, so 3 stay checked and up to 4 more can be
                    // added.
                    CommUtils.onPickPhoto(activity, imagePaths,
                            9 - (fileList.size - imagePaths.size))
                }
            }
            R.id.llCamera -> {
                if (fileList.size >= 9) {
                    context?.let {
                        Toast.makeText(context, "图片或视频数量最多为9个", Toast.LENGTH_SHORT)
                                .show()
                    }
                    return
                }
                activity?.requestPermissions(*PERMISSIONS) {
                    // With showAudio set, the user picks photo or video from a bottom popup;
                    // otherwise the camera goes straight to photo capture.
                    if (showAudio) {
                        popupWindow = showBottomPop(activity!!, popupView)
                        tvCancel.setOnClickListener { popupWindow.dismiss() }
                        tvPhoto.setOnClickListener {
                            takePhoto(activity!!, REQUEST_CODE_CAMERA)
                            popupWindow.dismiss()
                        }
                        tvVideo.setOnClickListener {
                            popupWindow.dismiss()
                            chooseVideoFromCamera()
                        }
                    } else {
                        takePhoto(activity!!, REQUEST_CODE_CAMERA)
                    }
                }
            }
            R.id.llVoice -> {
                activity?.requestPermissions(*AUDIO_PERMISSIONS) {
                    activity?.run {
                        if (this is BaseActivity<*>) {
                            // Only a BaseActivity host offers the voice recorder; with any other
                            // host the click does nothing. A null recording uploads an empty path.
                            this.showVoiceView {
                                this@TakePhotoView.viewModel.uploadAudio(it?.path ?: "")
                            }
                        }
                    }
                }
            }
        }
    }

    var videoFilePath: String = ""
    /**
     * Returns early if video storage lacks room. Otherwise it records to a new UUID-named .mp4 in
     * temp storage; the result branch reads the path from the returned intent, not from
     * videoFilePath.
     */
    protected fun chooseVideoFromCamera() {
        // 检测存储空间是否足够
        if (!StorageUtil.hasEnoughSpaceForWrite(activity, StorageType.TYPE_VIDEO, true)) {
            return
        }

        val videoPath = StorageUtil.getWritePath(activity, StringUtil.get36UUID() + ".mp4",
                StorageType.TYPE_TEMP)
        videoFilePath = videoPath
        CaptureVideoActivity.start(activity, videoFilePath, true, REQUEST_CODE_VIDEO)
    }

    private fun takePhoto(activity: Activity, requestCode: Int) {
        // ImagePicker options live on a shared singleton, so they are set on every call: images
        // only, camera shown, one image. The screen is started from the host activity with the
        // given request code.
        val pickerOption = DefaultImagePickerOption.getInstance()
        pickerOption.setPickType(ImagePickerOption.PickType.Image)
                .setShowCamera(true)
                .setMultiMode(false)
                .setSelectMax(1)
        ImagePicker.getInstance().option = pickerOption
        val intent = Intent(activity, ImageTakeActivity::class.java)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results, and results without data, are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The album result holds the whole new selection, and the list is synced to it. With
            // local images a and b and a selection of b and c, c is uploaded and a is removed;
            // videos and entries without a local path are kept.
            if (requestCode == 233) {
                val paths =
                        data.getStringArrayListExtra(ImageTakeActivity.EXTRA_SELECTED_PHOTOS) as ArrayList<String>
                val refresh = arrayListOf<String>()
                paths.forEach {
                    if (!fileList.map { file -> file.localPath }.contains(it)) {
                        refresh.add(it)
                    }
                }
                val dels = fileList.filter { file ->
                    file.firstImage.isEmpty() && file.localPath.isNotEmpty()
                }
                dels.forEach {
                    if (!paths.contains(it.localPath)) {
                        fileList.remove(it)
                    }
                }
                // Removals show at once; new images appear only once the upload observer appends
                // them.
                adapter.notifyDataSetChanged()
                if (refresh.size > 0)
                    viewModel.upload(refresh)
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // Both branches upload the taken photo by path, so the new entry appears only
                // through the upload observer; an empty result does nothing.
                val images: ArrayList<GLImage> = data.getSerializableExtra(ImageTakeActivity.EXTRA_RESULT_ITEMS)
                        as ArrayList<GLImage>
                if (images.isEmpty()) return
                if (isEdit) {
                    viewModel.upload(images.map { image -> image.path }.toMutableList())
                } else {
                    adapter.notifyDataSetChanged()
                    viewModel.upload(images.map { image -> image.path }.toMutableList())
                }
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                //获取视频路径
                var videoFile: File? = null
                // The capture screen returns the file path in this extra. A missing path, a
                // missing file or an empty file stops here, and an empty file is deleted first.
                val path: String? = data.getStringExtra("EXTRA_DATA_FILE_NAME")
                if (!TextUtils.isEmpty(path)) {
                    videoFile = File(path)
                }

                if (videoFile == null || !videoFile.exists()) {
                    return
                }
                val videoSize = videoFile.length()
                if (videoSize <= 0) {
                    videoFile.delete()
                    return
                }
                viewModel.uploadVideo(videoFile.path)
            }
        }
    }

    /**
     * The JVM name is changed because the fileList property already produces a getFileList getter
     * with no parameters. Each attached file becomes a ParamFile that keeps firstImage, so videos
     * stay marked.
     */
    @JvmName("getParamFileList")
    fun getFileList(): List<ParamFile> {
        val files = mutableListOf<ParamFile>()
        fileList.forEach {
            files.add(ParamFile(it.fileGuid, it.name, it.url, it.audioDuration,it.firstImage))
        }
        return files
    }

    /**
     * Renamed for the same clash with the audioList getter; audio entries carry their duration and
     * no firstImage.
     */
    @JvmName("getParamAudioList")
    fun getAudioList(): List<ParamFile> {
        val files = mutableListOf<ParamFile>()
        audioList.forEach {
            files.add(ParamFile(it.fileGuid, it.name, it.url, it.duration))
        }
        return files
    }
}
