/*
 * Turns an attachment into a local file and hands its absolute path to a subclass, showing a
 * DonutProgress ring while a download runs. download tries three sources in order: a copy already
 * on disk, then the URL, then a given path. A URL goes through realDownload, which resets the ring
 * and starts a Retrofit call. The response body is streamed to a file by writeResponseToDisk and
 * writeFileFromIS. Their DownloadListener callbacks are posted with runOnUiThread, where they
 * update the ring and the optional HUD and finally call onDownloadSuccess, with isVisibleToUser
 * deciding whether the HUD and the failure toast appear.
 */
package com.normelia.module.common.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.normelia.module.common.R
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.network.api.CommApiService
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.utils.CommUtils
import com.normelia.module.common.utils.DownloadUtil
import com.normelia.module.common.widget.DonutProgress
import com.normelia.module.common.widget.kprogresshud.KProgressHUD
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Subclasses supply the inner layout through setContent and receive the finished file through
 * onDownloadSuccess.
 */
abstract class DownloadFragment : BaseFragment<BaseViewModel>() {
    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.comm_fragment_attach_download
    }

    /**
     * The ring stays hidden until a download starts.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<DonutProgress>(R.id.circleProgress).visibility = View.GONE
        // Inflating with a null parent means layout_ attributes on the content's root are not
        // applied; inserting it at index 0 puts any views already in rlDownload above it.
        val content = LayoutInflater.from(requireContext()).inflate(setContent(), null)
        requireView().findViewById<FrameLayout>(R.id.rlDownload).addView(content, 0)
    }

    /**
     * 内容
     */
    protected abstract fun setContent(): Int

    /**
     * Clearing the reference makes callbacks that arrive after destruction find null, so their
     * safe calls do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (downloadProgress != null) {
            downloadProgress!!.dismiss()
            downloadProgress = null
        }
    }

    /**
     * Every use goes through a safe call, so while this is null a download only drives the ring.
     */
    internal var downloadProgress: KProgressHUD? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
    }

    /**
     * Defaults to true, so a fragment that never receives a visibility hint shows the HUD and the
     * failure toast.
     */
    internal var isVisibleToUser = true

    /**
     * A cached copy wins even when a URL is set, and paramAttach.path is rewritten to it before
     * the callback; if there is no copy, no URL and no path, the user only gets a toast, and only
     * while the fragment is attached.
     */
    protected fun download(paramAttach: ParamAttach) {
        if (CommUtils.isFileExists(paramAttach)) {
            val fileAbsolutePath = CommUtils.getFileAbsolutePath(paramAttach)
            paramAttach.path = fileAbsolutePath
            onDownloadSuccess(fileAbsolutePath)
        } else if (paramAttach.url.isNotBlank()) {
            refresh(paramAttach)
        } else if (paramAttach.path.isNotBlank()) {
            onDownloadSuccess(paramAttach.path)
        } else {
            if (activity != null) {
                Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun refresh(paramAttach: ParamAttach?) {
        realDownload(paramAttach)

    }

    /**
     * Holds the attachment of the most recent realDownload call.
     */
    private var paramAttach: ParamAttach? = null

    /**
     * A null attachment returns before any state changes; otherwise any file at paramAttach.path
     * is deleted, and the new file is written as md5Name under CommUtils.getFileRootDirectory().
     */
    private fun realDownload(paramAttach: ParamAttach?) {

        if (paramAttach == null)
            return

        onPreDownload()

        this.paramAttach = paramAttach

        if (FileUtils.isFileExists(paramAttach.path))
            FileUtils.delete(paramAttach.path)

        val circleProgress = requireView().findViewById<DonutProgress>(R.id.circleProgress)
        circleProgress.max = 100
        circleProgress.progress = 0F
        circleProgress.visibility = View.VISIBLE

        downloadFile(paramAttach.url, paramAttach.md5Name, object : DownloadListener {
            override fun onStart() {

            }

            // view?. skips the ring once the fragment's view is gone, while the HUD is dismissed
            // whenever the page is not visible.
            override fun onProgress(progress: Int) {
                activity?.runOnUiThread {
                    if (isVisibleToUser) {
                        downloadProgress?.setProgress(progress)
                        downloadProgress?.show()
                    } else {
                        downloadProgress?.dismiss()
                    }
                    view?.findViewById<DonutProgress>(R.id.circleProgress)?.progress = progress.toFloat()

                }
            }

            // The HUD is dismissed before the view check, so it closes even when the result is
            // dropped.
            override fun onFinish(path: String) {
                activity?.runOnUiThread {
                    downloadProgress?.dismiss()
                    // a page whose view is gone shows nothing; a new view downloads (or finds the file) again
                    if (view == null) return@runOnUiThread
                    requireView().findViewById<DonutProgress>(R.id.circleProgress)?.visibility = View.GONE
                    onDownloadSuccess(path)

                }
            }

            // The ring is reset and hidden whatever the visibility, and errorInfo is never shown;
            // the user sees only a generic toast.
            override fun onFail(errorInfo: String) {
                activity?.runOnUiThread {
                    if (isVisibleToUser) {
                        ToastUtils.showShort("下载失败")
                    }
                    view?.findViewById<DonutProgress>(R.id.circleProgress)?.progress = 0F
                    view?.findViewById<DonutProgress>(R.id.circleProgress)?.visibility = View.GONE
                }
            }
        })
    }

    /**
     * realDownload calls this before touching the ring; its body does nothing.
     */
    protected fun onPreDownload() {

    }

    /**
     * The path is either the existing copy, the newly written file or the attachment's own path.
     */
    protected abstract fun onDownloadSuccess(fileAbsolutePath: String)

    /**
     * 文件下载
     */
    private fun downloadFile(url: String, fileName: String, downloadListener: DownloadListener) {
        // A new Retrofit instance is built for each download; callbacks run on
        // DownloadUtil.callbackExecutor, so the disk writing inside onResponse happens there too.
        val retrofit = Retrofit.Builder()
                .baseUrl("http://www.baidu.com")
                .callbackExecutor(DownloadUtil.callbackExecutor)
                .build()
        val downloadService = retrofit.create(CommApiService::class.java)
        downloadService.downloadFile(url)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        downloadListener.onFail("网络错误～")
                    }

                    // Retrofit calls onResponse for error statuses as well; their body() is null,
                    // so they end in the "文件不存在" failure, while any exception here is reported as
                    // a network error.
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        try {
                            val file = File(CommUtils.getFileRootDirectory(), fileName)
                            writeResponseToDisk(file, response, downloadListener)
                        } catch (e: Exception) {
                            downloadListener.onFail("网络错误～")
                        }
                    }
                })
    }

    private fun writeResponseToDisk(file: File, response: Response<ResponseBody>, downloadListener: DownloadListener) {
        val body = response.body()
        if (body == null) {
            downloadListener.onFail("文件不存在")
            return
        }
        val inputStream = body.byteStream()
        // OkHttp reports -1 when the length is unknown.
        val totalLength = body.contentLength()
        writeFileFromIS(file, inputStream, totalLength, downloadListener)
    }

    private val limitSize: Long = 5242880

    private val sBufferSize = 8192

    /**
     * onStart fires only once a body exists, while failures before this point call onFail alone;
     * the parent directory is created one level deep if missing.
     */
    private fun writeFileFromIS(file: File, inputStream: InputStream, totalLength: Long, downloadListener: DownloadListener) {
        //创建文件
        downloadListener.onStart()
        if (!file.exists()) {
            if (!file.parentFile.exists())
                file.parentFile.mkdir()
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                downloadListener.onFail("createNewFile IOException")
                inputStream.close()
                return
            }

        }
        var os: OutputStream? = null
        var currentLength: Long = 0
        try {
            // FileOutputStream truncates the file, so a leftover copy is overwritten from the
            // start.
            os = BufferedOutputStream(FileOutputStream(file))
            val data = ByteArray(sBufferSize)
            var len=inputStream.read(data, 0, data.size)
            while (len != -1) {
                os.write(data, 0, len)
                currentLength += len.toLong()
                // Example: 1048576 of 4194304 bytes gives 25; an unknown (-1) or empty length shows no progress.
                if (totalLength > 0) downloadListener.onProgress((100 * currentLength / totalLength).toInt())
                len=inputStream.read(data, 0, data.size)
            }
            // Reached only when read returns -1; an IOException mid-stream goes to onFail instead.
            downloadListener.onFinish(file.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
            downloadListener.onFail("IOException")
        } finally {
            // Each close has its own guard, so a failure closing the input still lets the output
            // close.
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Progress values are percentages from 0 to 100, matching the ring's max.
     */
    interface DownloadListener {

        /**
         * 开启下载任务
         */
        fun onStart()

        /**
         * 下载进度回调
         */
        fun onProgress(progress: Int)

        /**
         * 下载完成
         */
        fun onFinish(path: String)

        /**
         * 下载失败
         */
        fun onFail(errorInfo: String)
    }
}
