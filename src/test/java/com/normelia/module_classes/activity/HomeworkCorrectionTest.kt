package com.normelia.module_classes.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.preview.DownloadFragment
import com.normelia.module.common.preview.PreviewActivity
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_classes.R
import com.normelia.module_classes.audio.AudioControl
import com.normelia.module_classes.model.HomeworkSubmitModel
import com.normelia.module_classes.params.ParamFile
import com.normelia.module_classes.params.ParamsCorrectHomework
import com.normelia.module_classes.params.ParamsPublishHomework
import com.normelia.module_main.network.ClassNetwork
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * NATIVE graphics for real bitmaps: the encoded photo and the annotation pixels read back later.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeworkCorrectionTest : AppTest() {
    private var homeworkId = 0L
    /**
     * A getter, so each use reads the server's newest feedback afresh and sees later updates.
     */
    private val feedBack get() = server.store.homework.feedBacks.last()

    private fun shown(view: View): View = view.apply {
        // A fixed 1080 × 1920 layout gives views their sizes and makes each RecyclerView bind its
        // rows before texts are read.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Lays the window out again on every call, which is why the waits call it on each check.
     */
    private fun Activity.screen(): View = shown(window.decorView)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** 王芳 publishes an online homework to the class; 赵子涵 hands in a line, a photo and a voice clip. */
    private fun handIn() {
        signIn("wangfang", "t123456")
        runBlocking {
            ClassNetwork.publishHomework(ParamsPublishHomework(classGuid = "c701", title = "古诗背诵", content = "背诵《静夜思》",
                    isOnline = 1, isSelectStudents = 1, schoolId = 1001, subject = "语文", subjectId = 1, teacherGuid = "t101"))
        }
        // The homework just published is the last one on the server.
        homeworkId = server.store.homework.homeworks.last().id
        signIn("zhaozihan", "s123456")
        val photo = File(app.cacheDir, "page.png")
        photo.outputStream().use {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Not a real audio file: the upload only has to pass the bytes on.
        val voice = File(app.cacheDir, "poem.m4a").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        val upload = BaseViewModel()
        upload.upload(listOf(photo.path))
        val p = upload.uploadModelMap.awaitValue().getValue(photo.path)
        upload.uploadAudio(voice.path)
        val v = upload.voiceUploadModelMap.awaitValue().getValue(voice.path)
        // Only the audio ParamFile carries a duration.
        submit(listOf(ParamFile(p.guid, p.name, p.path)), listOf(ParamFile(v.guid, v.name, v.path, v.audioDuration)))
    }

    /**
     * The defaults make a plain text hand-in. Each call after the first counts as a resubmission.
     */
    private fun submit(files: List<ParamFile> = listOf(), audios: List<ParamFile> = listOf(), content: String = "已背诵") = runBlocking {
        ClassNetwork.submitHomework(HomeworkSubmitModel(files, audios, content, homeworkId, "s201"))
    }

    private fun correct(grade: Int, isExcellent: Int) = runBlocking {
        // feedBack.id ties the correction to the newest hand-in.
        ClassNetwork.submitCorrect(ParamsCorrectHomework("s201", "书写工整", feedBack.id, grade = grade, homeWorkId = homeworkId,
                isExcellent = isExcellent, teacherGuid = "t101"))
    }

    /** The teacher opens 赵子涵's hand-in from the homework's tabs. */
    private fun openHandIn(): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PersonalHomeworkDetailActivity.start(host, homeworkId, "s201", "古诗背诵")
        // Returns only once the student's name shows, that is, once the hand-in has loaded.
        return launch(startedIntent()!!).also { detail -> waitUntil { "赵子涵" in texts(detail.screen()) } } as FragmentActivity
    }

    private fun Activity.grid(container: Int, grid: Int): RecyclerView =
            findViewById<FrameLayout>(container).findViewById<RecyclerView>(grid).also { screen() }

    private fun confirm() = latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** A finger drags [list] a long way up, to its end. */
    private fun dragToEnd(list: View) {
        val down = SystemClock.uptimeMillis()
        // Down at 1000, then a move to 900 to pass the touch slop, then far past the top so the
        // list scrolls to its end.
        listOf(1000f, 900f, -20_000f).forEachIndexed { i, y ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // The whole gesture shares one downTime, with events 50 ms apart.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, 540f, y, 0))
        }
        // The finger lifts where the last move ended.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 540f, -20_000f, 0))
    }

    @Test
    fun theTeacherOpensAHandInAndPlaysItsVoiceClipUntilLeaving() {
        handIn()
        signIn("wangfang", "t123456")
        // External storage is mounted, so the clip can be saved to the file root checked below
        // before it plays.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Every media source reports 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PersonalHomeworkDetailActivity.start(host, homeworkId, "s201", "古诗背诵")
        // The controller is kept, unlike in openHandIn, so the test can pause and stop the screen.
        val controller = Robolectric.buildActivity(PersonalHomeworkDetailActivity::class.java, startedIntent()).setup()
        val detail = controller.get()
        waitUntil { "赵子涵" in texts(detail.screen()) }

        assertEquals(listOf("古诗背诵", "赵子涵"), texts(detail.findViewById(R.id.llStudent)).take(2))
        assertTrue("已背诵" in texts(detail.screen()) && "批改作业" in texts(detail.screen()))
        assertFalse("提交记录" in texts(detail.screen()))   // one hand-in, no history yet
        waitUntil { detail.grid(R.id.flAttach, R.id.rvPhoto).childCount == 1 }
        val voice = detail.grid(R.id.flAudioAttach, R.id.rvAudio)
        waitUntil { detail.grid(R.id.flAudioAttach, R.id.rvAudio).childCount == 1 }

        voice.getChildAt(0).findViewById<View>(R.id.llPlay).performClick()
        val audio = AudioControl.getInstance(detail)
        // playingAudio is set only once playback has started.
        waitUntil { audio.playingAudio != null }
        assertTrue(File(CommUtils.getFileRootDirectory(), audio.playingAudio.md5Name).exists())

        // Leaving the screen must stop playback.
        controller.pause().stop()
        assertEquals(null, audio.playingAudio)
    }

    @Test
    fun theTeacherAnnotatesAPhotoAndGradesTheHandInAsExcellent() {
        handIn()
        signIn("wangfang", "t123456")
        val detail = openHandIn()
        waitUntil { detail.grid(R.id.flAttach, R.id.rvPhoto).childCount == 1 }
        detail.grid(R.id.flAttach, R.id.rvPhoto).getChildAt(0).performClick()

        // The photo opens the annotation screen for a result.
        val canvasIntent = shadowOf(detail).nextStartedActivityForResult.intent
        val canvas = launch(canvasIntent)
        val container = canvas.findViewById<ViewGroup>(R.id.doodle_container)
        // The doodle view is added later, so the layout is redone on each check.
        waitUntil { canvas.screen(); container.childCount > 0 }
        val doodle = container.getChildAt(0).also { canvas.screen() }
        val time = SystemClock.uptimeMillis()
        val y = doodle.height / 2f
        (1..9).forEach { i ->
            val action = if (i == 1) MotionEvent.ACTION_DOWN else if (i == 9) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            doodle.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, doodle.width * i / 10f, y, 0))
        }
        canvas.click(R.id.tvSend)
        assertTrue(canvas.isFinishing)
        // Robolectric does not deliver the result by itself, so it is handed back by hand.
        shadowOf(detail).receiveResult(canvasIntent, shadowOf(canvas).resultCode, shadowOf(canvas).resultIntent)

        detail.click(R.id.tvCorrect)
        val correct = launch(startedIntent()!!)
        correct.findViewById<EditText>(R.id.etContent).setText("背得很熟")
        assertTrue(correct.findViewById<CheckBox>(R.id.checkBox).isChecked)   // A+ ticks "excellent"
        waitUntil { correct.grid(R.id.flPhoto, R.id.rvPhoto).childCount == 1 }   // the annotated photo, uploaded
        correct.click(R.id.tvSubmit)
        waitUntil { feedBack.corrections.isNotEmpty() }

        val stored = feedBack.corrections.single().model
        // The grade was left at its default, which is stored as 5.
        assertEquals(listOf("背得很熟", 5, 1), listOf(stored.comment, stored.grade, stored.isExcellent))
        val bytes = OkHttpClient().newCall(Request.Builder().url(stored.fileUrls.single().url).build()).execute().body()!!.bytes()
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The corner lies outside the stroke, so it must still be the blue photo.
        assertTrue(Color.blue(image.getPixel(5, 5)) > 200)   // the photo itself
        val centre = image.getPixel(image.width / 2, image.height / 2)
        assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 80)   // the red stroke
        waitUntil { "背得很熟" in texts(detail.screen()) }
        assertTrue("优+" in texts(detail.screen()))
    }

    @Test
    fun theTeacherSendsAHandInBackAndSeesTheResubmissionInItsHistory() {
        handIn()
        signIn("wangfang", "t123456")
        val detail = openHandIn()
        detail.click(R.id.tvCorrect)
        val correct = launch(startedIntent()!!)
        // D, then send it back.
        correct.click(R.id.radioBtnD)
        correct.findViewById<EditText>(R.id.etContent).setText("请订正第二句")
        correct.click(R.id.tvRepulse)
        confirm()
        waitUntil { feedBack.state == "未订正" }

        signIn("zhaozihan", "s123456")
        // A resubmission with the default content.
        submit()
        signIn("wangfang", "t123456")
        val again = openHandIn()
        assertTrue("该作业已订正" in texts(again.screen()))
        again.click(R.id.llRecord)
        val history = launch(startedIntent()!!)
        waitUntil { "请订正第二句" in texts(history.screen()) }
        val rows = texts(history.screen())
        // Newest first: the resubmission's entry, then the first hand-in.
        assertEquals(listOf("订正", "提交"), rows.filter { it.contains("于") }.map { it.substringBefore("于") })
        assertTrue("差" in rows)

        // a longer history: the page that scrolling to its end loads follows on below the rows in view
        signIn("zhaozihan", "s123456")
        (3..21).forEach { submit(content = "第${it}次\n背诵\n默写\n朗读") }
        signIn("wangfang", "t123456")
        again.click(R.id.llRecord)
        val record = launch(startedIntent()!!) as StudentSubmitRecordActivity
        // The first page holds 20 entries.
        waitUntil { record.list.size == 20 }
        dragToEnd(record.findViewById<RecyclerView>(R.id.recyclerView).also { record.screen() })
        // Dragging to the end loads the 21st, the first hand-in.
        waitUntil { record.list.size == 21 }
        assertTrue("请订正第二句" in texts(record.screen()))   // the first hand-in, sent back
    }

    @Test
    fun theTeacherEditsThenDeletesACorrection() {
        handIn()
        signIn("wangfang", "t123456")
        // The correction is made through the network, not the screen, with grade 4.
        correct(grade = 4, isExcellent = 0)
        val detail = openHandIn() as PersonalHomeworkDetailActivity
        val row = { detail.findViewById<RecyclerView>(R.id.recyclerView).also { detail.screen() }.getChildAt(0) }
        waitUntil { row() != null }
        row().findViewById<View>(R.id.ivMore).performClick()
        // tvEdit belongs to the menu that ivMore opens.
        detail.tvEdit.performClick()

        val edit = launch(startedIntent()!!)
        assertEquals("书写工整", edit.findViewById<EditText>(R.id.etContent).text.toString())
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.tvUpdate).visibility)
        edit.click(R.id.radioBtnB)
        edit.findViewById<EditText>(R.id.etContent).setText("书写工整，注意标点")
        edit.click(R.id.tvUpdate)
        // Choosing B is stored as grade 3.
        waitUntil { feedBack.corrections.single().model.grade == 3 }
        assertEquals("书写工整，注意标点", feedBack.corrections.single().model.comment)
        waitUntil { "书写工整，注意标点" in texts(detail.screen()) }

        row().findViewById<View>(R.id.ivMore).performClick()
        detail.tvDelete.performClick()
        confirm()
        waitUntil { feedBack.corrections.isEmpty() }
        // With no corrections left, the list is hidden.
        waitUntil { detail.findViewById<View>(R.id.recyclerView).visibility == View.GONE }
    }

    @Test
    fun theTeacherAddsPicksAndDeletesQuickComments() {
        handIn()
        signIn("wangfang", "t123456")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        CorrectHomeworkActivity.start(host, "批改古诗背诵", homeworkId, "s201", feedBack.id)
        val correct = launch(startedIntent()!!) as CorrectHomeworkActivity
        correct.click(R.id.tvQuickComments)
        val rows = { texts(shown(correct.recyclerView)) }
        // Three quick comments to begin with.
        waitUntil { rows().size == 3 }
        correct.llAdd.performClick()
        findEditText(latestDialog().window!!.decorView).setText("背诵流利")
        confirm()
        waitUntil { rows().size == 4 }
        // Stored with the teacher's account as its owner.
        assertTrue(server.store.homework.comments.any { it.description == "背诵流利" && it.owner == "t101" })

        // Tapping a row puts that comment's text into the comment box.
        correct.recyclerView.getChildAt(1).performClick()
        assertEquals("完成得很认真", correct.findViewById<EditText>(R.id.etContent).text.toString())

        correct.click(R.id.tvQuickComments)
        correct.ivRemove.performClick()
        shown(correct.recyclerView)
        val deletable = (0 until 4).filter { correct.recyclerView.getChildAt(it).findViewById<View>(R.id.ivDelete).visibility == View.VISIBLE }
        // Only the added comment, row 3, shows a delete icon; the three present from the start do
        // not.
        assertEquals(listOf(3), deletable)
        correct.recyclerView.getChildAt(3).findViewById<View>(R.id.ivDelete).performClick()
        confirm()
        waitUntil { rows().size == 3 }
        assertFalse(server.store.homework.comments.any { it.description == "背诵流利" })
    }

    @Test
    fun aStudentOpensAnExcellentHandInAndPreviewsItsPhoto() {
        handIn()
        signIn("wangfang", "t123456")
        // Marked excellent, so the hand-in appears on the excellent page.
        correct(grade = 5, isExcellent = 1)
        signIn("zhaozihan", "s123456")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        GoodHomeworkActivity.start(host, homeworkId)
        val good = launch(startedIntent()!!)
        waitUntil { "七年级(1)班-赵子涵" in texts(good.screen()) }
        good.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()

        val detail = launch(startedIntent()!!)
        waitUntil { "赵子涵" in texts(detail.screen()) }
        // A student gets no button to correct the hand-in.
        assertFalse("批改作业" in texts(detail.screen()))
        waitUntil { detail.grid(R.id.flAttach, R.id.rvPhoto).childCount == 1 }
        detail.grid(R.id.flAttach, R.id.rvPhoto).getChildAt(0).performClick()
        val previewIntent = startedIntent()!!
        assertEquals(PreviewActivity::class.java.name, previewIntent.component!!.className)

        // Granted so that the preview's save can write to storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, previewIntent).setup()
        waitUntil { "1/1" in texts(preview.get().screen()) }
        preview.recreate()   // turning the phone: the pages come back inside the preview, not beside it
        waitUntil { "1/1" in texts(preview.get().screen()) }
        assertTrue(preview.get().supportFragmentManager.fragments.none { it is DownloadFragment })

        preview.get().click(R.id.tvSave)   // 保存, then back before the download is seen through
        // Gives the download time to start before the screen goes.
        Thread.sleep(1000)
        preview.pause().stop().destroy()
        // Runs the main-thread work still queued after destroy, so any late callback into the
        // destroyed screen runs within the test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findEditText(view: View): EditText = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { i -> runCatching { findEditText(view.getChildAt(i)) }.getOrNull() }
        else -> error("no EditText")
    }
}
