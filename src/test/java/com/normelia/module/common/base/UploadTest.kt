package com.normelia.module.common.base

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.normelia.testing.AppTest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.random.Random

/**
 * NATIVE graphics makes Bitmap encode and decode do real pixel work under Robolectric.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadTest : AppTest() {

    /**
     * A synchronous call: the test thread waits for the whole body.
     */
    private fun download(url: String): ByteArray =
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()

    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    @Test
    fun anImageAVideoAndAVoiceClipComeBackAsUrlsThatServeThem() {
        signIn("wangfang", "t123456")
        val viewModel = BaseViewModel()

        val image = File(app.cacheDir, "photo.png")
        image.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        viewModel.upload(listOf(image.path))
        // Each upload map is keyed by the local path that was sent.
        val uploaded = viewModel.uploadModelMap.awaitValue().getValue(image.path)
        // images are re-encoded before they are sent
        val served = download(uploaded.path).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Re-encoding may change the bytes, so only the size is compared.
        assertEquals(40, served.width)
        assertEquals(30, served.height)

        // Random bytes, not a real video. The upload must pass them through unchanged, and they
        // are checked byte for byte.
        val video = file("clip.mp4", Random.nextBytes(3000))
        viewModel.uploadVideo(video.path)
        assertArrayEquals(video.readBytes(), download(viewModel.videoUploadModelMap.awaitValue().getValue(video.path).path))

        val voice = file("voice.m4a", Random.nextBytes(2000))
        viewModel.uploadAudio(voice.path)
        assertArrayEquals(voice.readBytes(), download(viewModel.voiceUploadModelMap.awaitValue().getValue(voice.path).path))
    }
}
