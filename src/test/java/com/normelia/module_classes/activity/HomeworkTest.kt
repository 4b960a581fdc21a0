/*
 * Drives the homework screens end to end under Robolectric. Each test signs a user in, reaches the
 * 在线作业 screen through the first class's app tile, and works the real views by clicks and typed
 * text. It then checks both what the screens show and what the test server's store holds. Most
 * helpers follow one pattern: act, let the main looper run, then take the intent that was started
 * and launch it, so steps must run in the order a user would take them. waitUntil is used for
 * loaded data, and awaitTimed is used where a prompt closes its screen only after looper time
 * passes.
 */
package com.normelia.module_classes.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.AwaitingApprovalFragment
import com.normelia.module_classes.fragment.HomeworkFragment
import com.normelia.module_classes.fragment.TakePhotoView
import com.normelia.module.common.widget.dialog.BottomVoiceDialog
import com.normelia.module_classes.params.ParamsPublishHomework
import com.normelia.module_main.activity.MainActivity
import com.normelia.module_main.network.ClassNetwork
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Calendar

class HomeworkTest : AppTest() {

    /**
     * Passes when every expected text is among the shown ones, in any order and with extra texts
     * allowed. On failure, the message lists everything that was shown.
     */
    private fun assertShows(shown: List<String>, expected: List<String>) = assertTrue(shown.toString(), shown.containsAll(expected))

    /** Waits with the clock running (the success prompt closes its screen after two seconds). */
    private fun awaitTimed(condition: () -> Boolean) = waitUntil { idle(200); condition() }

    /**
     * Runs the main-looper tasks that fall due within the span, 100 ms by default, and advances
     * Robolectric's clock by that much.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lays the screen out phone-sized, so that its lists bind their rows. */
    private fun Activity.screen(): View = window.decorView.apply {
        // Exact 1080 by 1920 specs give each RecyclerView a real size, so it creates child views
        // and the getChildAt calls in the tests find rows instead of null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Taps the app tile [index] of the first class on the main screen and opens what it starts. */
    private fun openTile(index: Int): FragmentActivity {
        // setup carries a fresh MainActivity through create, start and resume on every call, so
        // each opening starts from a new main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val classes = main.findViewById<RecyclerView>(R.id.rvClass)
        waitUntil { classes.adapter!!.itemCount > 0 }   // 七年级(1)班 first
        // The layout pass has to come after the data arrives, because rows only become child views
        // once the list has been laid out with items.
        main.screen()
        // index counts laid-out child views of the tile list, which matches adapter position while
        // the list sits scrolled to the top.
        classes.getChildAt(0).findViewById<RecyclerView>(R.id.rvApp).getChildAt(index).performClick()
        idle()
        // The click only records a start intent; launching it creates the next screen, and the
        // cast requires that screen to be a FragmentActivity.
        return launch(startedIntent()!!) as FragmentActivity
    }

    /** The 在线作业 screen with its list loaded (a row and the load-more footer at least). */
    private fun openHomework(): Pair<FragmentActivity, RecyclerView> {
        val screen = openTile(0)
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.adapter!!.itemCount > 1 }
        // Laid out after loading, so getChildAt(0) on the returned list is the first homework row.
        screen.screen()
        return screen to rows
    }

    private fun photo(name: String): String = File(app.cacheDir, name).apply {
        // Writes a real 8 by 8 PNG, so the attach view gets a decodable file. Reusing a name
        // overwrites the earlier file, and the method returns the path.
        FileOutputStream(this).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /** Picks [paths] through the album button of the attach view, as the image picker answers. */
    private fun pickPhotos(screen: FragmentActivity, vararg paths: String) {
        screen.findViewById<View>(R.id.llAlbum).performClick()
        idle()
        val picker = shadowOf(screen).nextStartedActivityForResult
        // The answer below is sent back under this request, so the album button must have started
        // the picker for a result with request code 233.
        assertEquals(233, picker.requestCode)
        // Each path is passed on as given under SELECTED_PHOTOS; none is checked here.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(*paths)))
    }

    /** Seeds an online homework of class c701 for 赵子涵 and her father, as the teacher's publish screen sends it. */
    private fun seedHomework(title: String) {
        // Publishing needs the teacher signed in, and she stays signed in afterwards, so tests
        // that act as someone else sign in again.
        signIn("wangfang", "t123456")
        // runBlocking waits for the publish call to return, so the homework exists before any
        // screen loads. The end time lies far ahead, which keeps it open.
        runBlocking {
            ClassNetwork.publishHomework(ParamsPublishHomework(classGuid = "c701", content = "第三单元练习", isOnline = 1,
                    parentGuids = listOf("p301"), schoolId = 1001, studentGuids = listOf("s201"), subject = "语文",
                    title = title, startTime = "2026-01-01 08:00", endTime = "2099-01-01 08:00", subjectId = 1, teacherGuid = "t101"))
        }
    }

    @Test
    fun theTeacherPublishesWithPhotosVoiceAndRecipientsAndTheParentFindsItUnfinished() {
        signIn("wangfang", "t123456")
        // Granting camera, audio and storage permissions up front keeps the attach and voice
        // controls from stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val homework = openTile(0)
        // Waiting for the empty-list mask also lets the first load finish before publishing.
        waitUntil { homework.findViewById<View>(R.id.maskView).visibility == View.VISIBLE }   // nothing published yet
        homework.findViewById<View>(R.id.btnPublish).performClick()
        val publish = launch(startedIntent()!!) as FragmentActivity
        waitUntil { publish.findViewById<TextView>(R.id.tvSubject).text == "语文" }   // the teacher's own subject

        publish.findViewById<View>(R.id.clSubject).performClick()
        val subjects = shadowOf(publish).nextStartedActivityForResult
        // The subject chooser is answered directly with a result carrying a name and an id, here
        // 数学 and 2.
        shadowOf(publish).receiveResult(subjects.intent, Activity.RESULT_OK,
                Intent().putExtra("arg_subject_name", "数学").putExtra("arg_subject_id", 2L))
        val title = publish.findViewById<EditText>(R.id.etvHomeworkName)
        // Picking a subject writes its name into the title field; the test then overwrites the
        // title.
        assertTrue(title.text.endsWith("数学"))
        title.setText("口算练习")
        publish.findViewById<EditText>(R.id.etContent).setText("完成第12页")

        publish.findViewById<CompoundButton>(R.id.switchNeedSubmit).isChecked = true
        val attach = publish.supportFragmentManager.findFragmentByTag(PublishHomeworkActivity.TAG) as TakePhotoView
        pickPhotos(publish, photo("a.png"), photo("b.png"))
        // Two picked paths must become two entries in the attach view's file list; the wait covers
        // any asynchronous handling.
        waitUntil { attach.fileList.size == 2 }

        Thread.sleep(300)   // the attach view drops a second tap within 200 ms
        publish.findViewById<View>(R.id.llVoice).performClick()
        idle()
        // The voice recorder is a DialogFragment shown under the tag bottomVoice.
        val voice = publish.supportFragmentManager.findFragmentByTag("bottomVoice") as DialogFragment
        val record = voice.requireView().findViewById<View>(R.id.voiceRecord)
        val down = SystemClock.uptimeMillis()
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Robolectric captures no sound, so the dialog's private recording file is reached by
        // reflection and filled with 64 bytes before release, giving the upload a non-empty file.
        val recording = BottomVoiceDialog::class.java.getDeclaredField("recordFile").apply { isAccessible = true }.get(voice) as File
        recording.writeBytes(ByteArray(64) { it.toByte() })   // what the microphone gave
        idle(2_000)
        // The up event is stamped 2000 ms after the down, matching the 2 s the looper was
        // advanced, so the press reads as a two-second hold.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 2_000, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitUntil { attach.audioList.size == 1 }

        publish.findViewById<View>(R.id.clRange).performClick()
        val range = launch(startedIntent()!!) as FragmentActivity
        // The range screen holds two DecorateRangeFragment tabs, destructured in fragment-manager
        // order as students first, then parents.
        val (studentTab, parentTab) = range.supportFragmentManager.fragments.filterIsInstance<com.normelia.module_classes.fragment.DecorateRangeFragment>()
        waitUntil { parentTab.list.isNotEmpty() }
        range.screen()
        idle()
        // Tapping the first student row picks one student, and the parents tab's select-all picks
        // every parent, which yields the summary checked next.
        studentTab.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        parentTab.requireView().findViewById<View>(R.id.llAllChecked).performClick()
        assertEquals("1名学生, 全部家长", publish.findViewById<TextView>(R.id.tvDecorateRange).text.toString())

        publish.findViewById<View>(R.id.clEndTime).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The year wheel is set to next year, so the deadline lies in the future. The text the
        // picker produces is kept to compare with the stored end time.
        picker.findViewById<NumberPicker>(R.id.npYear).value = Calendar.getInstance().get(Calendar.YEAR) + 1
        picker.findViewById<View>(R.id.tvSure).performClick()
        val endTime = publish.findViewById<TextView>(R.id.tvEndTime).text.toString()
        publish.findViewById<View>(R.id.tvPublish).performClick()
        // Publishing shows a success prompt that finishes the screen after two seconds, so the
        // clock has to keep running while waiting.
        awaitTimed { publish.isFinishing }

        val stored = server.store.homework.homeworks.single()
        assertEquals(listOf("口算练习", "完成第12页", "数学", endTime), listOf(stored.params.title, stored.params.content, stored.params.subject, stored.params.endTime))
        assertEquals(listOf("image", "image"), stored.params.fileList.map { server.store.files.getValue(it.guid).model.fileType })
        assertEquals("audio", server.store.files.getValue(stored.params.audioList.single().guid).model.fileType)
        // Five recipients are expected: the one chosen student plus every parent taken in by
        // select-all.
        assertEquals(setOf("赵子涵", "赵建国", "林梅", "孙丽", "吴海涛"), stored.recipients.map { it.name }.toSet())
        val rows = homework.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.adapter!!.itemCount > 1 }   // the list reloads on the publish event
        homework.screen()
        assertShows(texts(rows.getChildAt(0)), listOf("口算练习", "王芳", "完成第12页", "1名学生, 全部家长"))

        // Switching to a parent of that student, the new homework must appear under the 未完成的
        // filter with a 去提交 action.
        signIn("zhaojianguo", "p123456")
        val (parentScreen, parentRows) = openHomework()
        assertEquals("未完成的", parentScreen.findViewById<TextView>(R.id.radioBtnMine).text.toString())
        assertShows(texts(parentRows.getChildAt(0)), listOf("口算练习", "完成第12页", "去提交"))
    }

    @Test
    fun theTeacherEditsHerHomeworkButNotWithoutATitleThenDeletesIt() {
        seedHomework("作文")
        val (screen, rows) = openHomework()
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<HomeworkFragment>().single()
        // ivMore opens the row's menu; its edit and delete entries are read as fields of the
        // fragment.
        rows.getChildAt(0).findViewById<View>(R.id.ivMore).performClick()
        fragment.tvEdit.performClick()
        val edit = launch(startedIntent()!!)
        val title = edit.findViewById<EditText>(R.id.etvHomeworkName)
        assertEquals("作文", title.text.toString())
        // The edit screen is prefilled from the seeded homework, which went to one student and one
        // parent.
        assertEquals("1名学生, 1名家长", edit.findViewById<TextView>(R.id.tvDecorateRange).text.toString())

        title.setText("")
        edit.findViewById<View>(R.id.tvPublish).performClick()
        // An empty title is refused with a toast before anything reaches the server.
        assertEquals("作业标题不能为空", ShadowToast.getTextOfLatestToast())
        title.setText("作文（修改）")
        Thread.sleep(300)   // the screen drops a second tap within 200 ms
        edit.findViewById<View>(R.id.tvPublish).performClick()
        // The edit changes the stored homework rather than adding another, so single() still
        // holds.
        waitUntil { server.store.homework.homeworks.single().params.title == "作文（修改）" }
        awaitTimed { edit.isFinishing }
        waitUntil { "作文（修改）" in texts(screen.screen()) }

        rows.getChildAt(0).findViewById<View>(R.id.ivMore).performClick()
        fragment.tvDelete.performClick()
        assertEquals("是否确认删除作业!", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // Deletion waits for confirmation; only the positive button of the alert sends it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { server.store.homework.homeworks.isEmpty() }
        awaitTimed { screen.findViewById<View>(R.id.maskView).visibility == View.VISIBLE }
        // The delete count changing, the prompt's reload and the load counter reaching zero are
        // awaited in turn, so the next publish event lands on a settled list.
        awaitTimed { fragment.viewModel.homeworkDeleteCount.value != null }
        idle(2_000)   // the success prompt's reload
        waitUntil { fragment.viewModel.loadingNum == 0 }

        publishHomeworkFromTheTeachersPhone("背诵《春》", "明天抽查")   // told to this screen as a new homework
        waitUntil { "背诵《春》" in texts(screen.screen()) }
        assertFalse("作文（修改）" in texts(screen.screen()))   // the deleted one doesn't come back with it
    }

    @Test
    fun aStudentOpensAndHandsInTwiceAndTheTeacherSeesHerToCorrect() {
        seedHomework("古诗背诵")
        signIn("zhaozihan", "s123456")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (_, rows) = openHomework()
        // For a student, the row's tvCorrect button opens the homework detail.
        rows.getChildAt(0).findViewById<View>(R.id.tvCorrect).performClick()   // 去提交
        val detail = launch(startedIntent()!!)
        val submit = detail.findViewById<TextView>(R.id.tvSubmit)
        waitUntil { "古诗背诵" in texts(detail.screen()) }
        // The detail shows the seeded title, the publishing teacher, the content and a 提交作业
        // button.
        assertShows(texts(detail.screen()), listOf("古诗背诵", "王芳", "第三单元练习", "提交作业"))

        submit.performClick()
        val hand = launch(startedIntent()!!) as FragmentActivity
        hand.findViewById<EditText>(R.id.etContent).setText("已背诵")
        pickPhotos(hand, photo("poem.png"))
        // The hand-in screen reuses TakePhotoView under SubmitHomeworkActivity.TAG; the picked
        // photo must be listed before submitting.
        waitUntil { (hand.supportFragmentManager.findFragmentByTag(SubmitHomeworkActivity.TAG) as TakePhotoView).fileList.size == 1 }
        hand.findViewById<View>(R.id.tvSubmit).performClick()
        awaitTimed { hand.isFinishing }
        val first = server.store.homework.feedBacks.single()
        // Exactly one feedback is stored: from student guid s201, with the typed text and one
        // image file.
        assertEquals(listOf("s201", "已背诵", "image"), listOf(first.user.userGuid, first.content, server.store.files.getValue(first.files.single().fileGuid).model.fileType))
        // After a hand-in, the detail's button reads 订正作业 and its list shows the answer.
        waitUntil { submit.text == "订正作业" }
        assertShows(texts(detail.screen()), listOf("赵子涵", "已背诵"))

        submit.performClick()   // hands in again
        val again = launch(startedIntent()!!)
        again.findViewById<EditText>(R.id.etContent).setText("重新背诵")
        again.findViewById<View>(R.id.tvSubmit).performClick()
        // A second hand-in adds a feedback beside the first instead of replacing it.
        waitUntil { server.store.homework.feedBacks.size == 2 }
        waitUntil { "重新背诵" in texts(detail.screen()) }

        signIn("wangfang", "t123456")
        // The teacher's view is started through HomeworkDetailActivity.start with the stored id
        // and class c701, using the student's detail screen as the context.
        HomeworkDetailActivity.start(detail, server.store.homework.homeworks.single().id, "c701")
        val teacher = launch(startedIntent()!!) as FragmentActivity
        val tabs = teacher.findViewById<View>(R.id.tabLayout)
        waitUntil { "待批 1" in texts(teacher.screen()) }
        // The tab labels carry counts: one awaiting correction, none corrected or sent back, and
        // one not handed in.
        assertEquals(listOf("待批 1", "已批 0", "打回 0", "未交 1"), texts(tabs))
        val toCorrect = teacher.supportFragmentManager.fragments.filterIsInstance<AwaitingApprovalFragment>().first()
        idle()
        teacher.screen()
        // The first text in the awaiting tab is the student who handed in.
        assertEquals("赵子涵", texts(toCorrect.requireView()).first())
    }
}
