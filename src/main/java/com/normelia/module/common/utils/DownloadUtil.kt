/*
 * Downloads a URL with Retrofit and streams the response body into a named file under
 * CommUtils.getFileRootDirectory(), reporting to a DownloadListener. downloadFile enqueues the
 * call, and the callback runs on the shared cached pool. That callback hands the response to
 * writeResponseToDisk, which unwraps the body and passes its stream to writeFileFromIS for the
 * copy loop. The listener sees onStart, then onProgress calls, then onFinish or onFail.
 */
package com.normelia.module.common.utils

import com.normelia.module.common.network.api.CommApiService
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
import java.util.concurrent.Executors

class DownloadUtil {
    /**
     * Chunk size for the copy loop; each read fills at most this many bytes.
     */
    private val sBufferSize = 8192

    companion object {
        /** Every download's callbacks run here; an idle thread ends instead of staying per download. */
        val callbackExecutor = Executors.newCachedThreadPool()
    }

    /**
     * 通用文件下载
     * @param url
     * @param fileName
     */
    fun downloadFile(url: String, fileName: String, downloadListener: DownloadListener) {
        // A new Retrofit instance is built for every call, and the builder's build() fails without
        // a base URL.
        Retrofit.Builder().baseUrl("http://www.baidu.com")
            .callbackExecutor(callbackExecutor)
            .build()
            .create(CommApiService::class.java)
            .downloadFile(url).enqueue(object : Callback<ResponseBody?> {
            // Network-level failures such as timeouts arrive here, while HTTP error statuses go to
            // onResponse.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                downloadListener.onFail("网络错误～")
            }

            // The file is written on this callback's pool thread, not on the thread that called
            // downloadFile.
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    val file = File(CommUtils.getFileRootDirectory(), fileName)
                    writeResponseToDisk(file, response, downloadListener)
                } catch (e: Exception) {
                    downloadListener.onFail("网络错误～")
                }
            }
        })
    }

    /***************************相关内部类********************************************/
    interface DownloadListener {
        fun onStart()
        fun onProgress(progress: Int)
        fun onFinish(path: String)
        fun onFail(errorInfo: String)
    }

    /***************************相关内部方法*******************************************/
    private fun writeResponseToDisk(
        file: File,
        response: Response<ResponseBody?>,
        downloadListener: DownloadListener
    ) {
        // Retrofit gives a null body for non-2xx responses, so an HTTP error is reported as a
        // missing file.
        response.body()?.let {
            val inputStream = it.byteStream()
            val totalLength = it.contentLength()

            writeFileFromIS(file, inputStream, totalLength, downloadListener)
        } ?: downloadListener.onFail("文件不存在")
    }

    private fun writeFileFromIS(
        file: File,
        inputStream: InputStream,
        totalLength: Long,
        downloadListener: DownloadListener
    ) {
        // onStart fires before the file is created, so a createNewFile failure still follows
        // onStart with onFail.
        downloadListener.onStart()

        if (!file.exists()) {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdir()
            }

            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                downloadListener.onFail("createNewFile IOException")
                // This early return skips the finally block below, so the input has to be closed
                // here.
                inputStream.close()
                return
            }
        }

        var os: OutputStream? = null
        var currentLength = 0L

        try {
            // FileOutputStream opens without append, so an existing file is truncated and
            // rewritten.
            os = BufferedOutputStream(FileOutputStream(file))

            val data = ByteArray(sBufferSize)
            var len = 0

            while ((inputStream.read(data, 0, sBufferSize)).also { len = it } != -1) {
                os.write(data, 0, len)
                // currentLength is a Long, so currentLength * 100 does not overflow Int; with
                // totalLength 20000, after the first 8192 bytes progress is 819200 / 20000 = 40.
                currentLength += len.toLong()
                // contentLength() is -1 when the size is unknown and 0 for an empty body: no progress then.
                if (totalLength > 0) downloadListener.onProgress((currentLength * 100 / totalLength).toInt())
            }

            val filePath = file.absolutePath
            downloadListener.onFinish(filePath)
        } catch (e: IOException) {
            e.printStackTrace()
            downloadListener.onFail("IOException")
        } finally {
            // Each stream closes in its own try, so a failed input close still lets the output
            // flush and close.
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
}
