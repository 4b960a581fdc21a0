/*
 * Drives grading of one submitted homework: a five-step score, a comment, an excellent-homework
 * checkbox and photo/audio attachments are combined into one ParamsCorrectHomework and sent to the
 * view model to submit, send back after confirmation, or update an earlier correction. The radio
 * selection is held as a position in the view model; the observer draws the radio, score label and
 * checkbox from it, and the buttons turn it back into a score as 5 minus the position. A bottom
 * popup of quick comments shares `list` with a lazily built adapter, and view model results for
 * loading, adding and deleting comments change that list in place. Launch data arrives as intent
 * extras written by `start` and read lazily by the properties further down.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normelia.module.common.activity.showBottomPop
import com.normelia.module.common.activity.showInputDialog
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.enums.ScoreEnum
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.ConfigUtils
import com.normelia.module.common.utils.RadioGroupUtils
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.TakePhotoView
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_classes.model.CommentModel
import com.normelia.module_classes.model.CorrectModel
import com.normelia.module_classes.params.ParamsComment
import com.normelia.module_classes.params.ParamsCorrectHomework
import com.normelia.module_classes.viewmodel.CorrectHomeworkViewModel

import org.greenrobot.eventbus.EventBus

class CorrectHomeworkActivity : BaseActivity<CorrectHomeworkViewModel>() {
    companion object {
        const val FEED_BACK_ID = "feedBackId"
        const val TITLE = "arg_title"
        const val IS_EDIT = "is_edit"
        const val CORRECT_MODEL = "correct_model"
        const val PATH_LIST = "path_list"
        const val TAG = "tag"
        /**
         * The homework id and user guid keys are written as literals here and must match the
         * literals read back by `homeworkId` and `guid`. `pathList` feeds a new correction, while
         * `correctModel` is only shown when `isEdit` is true.
         */
        fun start(
            context: Context,
            title: String,
            homeworkId: Long,
            guid: String,
            feedBackId: Long,
            pathList: ArrayList<String> = ArrayList(),
            isEdit: Boolean = false,
            correctModel: CorrectModel = CorrectModel(),
        ) {
            val intent = Intent(context, CorrectHomeworkActivity::class.java)
            intent.putExtra("key_homework_id", homeworkId)
            intent.putExtra("key_user_guid", guid)
            intent.putExtra(TITLE, title)
            intent.putExtra(FEED_BACK_ID, feedBackId)
            intent.putExtra(IS_EDIT, isEdit)
            intent.putExtra(CORRECT_MODEL, correctModel)
            intent.putStringArrayListExtra(PATH_LIST, pathList)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<CorrectHomeworkViewModel> {
        return CorrectHomeworkViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_correct_homework
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //配置RadioGroup选中事件
        RadioGroupUtils(findViewById(R.id.radioGroup)).supportNest()
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<NestedScrollView>(R.id.scrollView))
        // Maps each radio id to a position from 0 to 4 and leaves the view model as the holder of
        // the choice. The observer then calls `check` with the same id, which RadioGroup ignores
        // when that id is already checked, so the round trip stops there.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioBtnAPlus ->  viewModel.changeCheckedScorePosition(0)
                R.id.radioBtnA -> viewModel.changeCheckedScorePosition(1)
                R.id.radioBtnB -> viewModel.changeCheckedScorePosition(2)
                R.id.radioBtnC -> viewModel.changeCheckedScorePosition(3)
                R.id.radioBtnD -> viewModel.changeCheckedScorePosition(4)
            }
        }
        //订阅数据
        observe()
        //显示图片与附件
        val urls = ArrayList<FileUrl>()
        val audios = ArrayList<AudioFile>()
        // Saved attachments of an earlier correction are copied into the lists the photo view
        // takes, and each audio entry is rebuilt as an AudioFile.
        correctModel.fileUrls.forEach {
            urls.add(it)
        }
        correctModel.audioUrls.forEach {
            audios.add(AudioFile(it.fileGuid,it.name,it.url,it.audioDuration))
        }
        // Edit mode reopens the saved files and audio, and a new correction starts from the paths
        // passed to `start`. The tag is how `onWidgetClick` finds this fragment again to collect
        // its files.
        val fragment =
            if(isEdit)TakePhotoView.newInstance(urls, isEdit,true,audios)
            else TakePhotoView.newInstance(pathList,true)
        supportFragmentManager.beginTransaction().replace(R.id.flPhoto,fragment, TAG).commit()

        //配置监听
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRepulse).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpdate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvQuickComments).setOnClickListener(this)

        //手动勾选良好作业后，不再自动勾选
        findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
            isAutoGoodHomework = false
        }
    }

    private fun observe() {
        // Position p shows the score label for 5 - p, so position 1 checks radioBtnA and shows
        // getScoreValue(4). While auto mode is on, only position 0 ticks the checkbox and every
        // other position unticks it. A value outside 0..4 matches no branch and leaves all three
        // views unchanged.
        viewModel.checkedScorePosition.observe(this) {
            when (it) {
                0 -> {
                    findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radioBtnAPlus)
                    findViewById<TextView>(R.id.tvScore).text = ScoreEnum.getScoreValue(5)
                    if (isAutoGoodHomework)
                        findViewById<CheckBox>(R.id.checkBox).isChecked = true
                }
                1 -> {
                    findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radioBtnA)
                    findViewById<TextView>(R.id.tvScore).text = ScoreEnum.getScoreValue(4)
                    if (isAutoGoodHomework)
                        findViewById<CheckBox>(R.id.checkBox).isChecked = false
                }
                2 -> {
                    findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radioBtnB)
                    findViewById<TextView>(R.id.tvScore).text = ScoreEnum.getScoreValue(3)
                    if (isAutoGoodHomework)
                        findViewById<CheckBox>(R.id.checkBox).isChecked = false
                }
                3 -> {
                    findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radioBtnC)
                    findViewById<TextView>(R.id.tvScore).text = ScoreEnum.getScoreValue(2)
                    if (isAutoGoodHomework)
                        findViewById<CheckBox>(R.id.checkBox).isChecked = false
                }
                4 -> {
                    findViewById<RadioGroup>(R.id.radioGroup).check(R.id.radioBtnD)
                    findViewById<TextView>(R.id.tvScore).text = ScoreEnum.getScoreValue(1)
                    if (isAutoGoodHomework)
                        findViewById<CheckBox>(R.id.checkBox).isChecked = false
                }
            }
        }

        // Submit, send-back and edit each post the same event code, so other screens cannot tell
        // from the code which action succeeded.
        viewModel.submitSuccess.observe(this) {
            showSuccessPrompt("批改成功", true)
            EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_CORRECT_SUCCESS))
        }
        viewModel.repulseSuccess.observe(this) {
            showSuccessPrompt("打回成功", true)
            EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_CORRECT_SUCCESS))
        }
        viewModel.updateSuccess.observe(this) {
            showSuccessPrompt("编辑成功", true)
            EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_CORRECT_SUCCESS))

        }
        // Replaces the contents in place rather than reassigning, because the adapter was built on
        // this same list object; a new list would not be seen by the adapter. The adapter is told,
        // so an open popup shows the loaded list at once.
        viewModel.comments.observe(this) {
            it?.let {
                list.clear()
                list.addAll(it)
                adapter.notifyDataSetChanged()

            }
        }
        // A newly created comment goes to the end of the list and the whole adapter is redrawn.
        viewModel.commentModel.observe(this) {
            it?.let {
                Toast.makeText(this, "评语添加成功！", Toast.LENGTH_SHORT).show()
                list.add(it)
                adapter.notifyDataSetChanged()
            }
        }
        // The size check ignores a position that is no longer inside the list. After the removal,
        // the items behind it are rebound because each delete listener holds the position from its
        // last bind. For example, deleting index 2 of 5 leaves 4 items and rebinds 2 of them, at
        // positions 2 and 3. When the last item is removed, nothing follows it and that step is
        // skipped.
        viewModel.deletePosition.observe(this) {
            it?.let {
                Toast.makeText(this, "评语删除成功！", Toast.LENGTH_SHORT).run {
                    show()
                    if (list.size>it) {
                        list.removeAt(it)
                        adapter.notifyItemRemoved(it)
                        if (it != list.size) adapter.notifyItemRangeChanged(it, list.size - it)
                    }
                }
            }
        }
    }


    /**
     * These extras are read on first access, which needs the launching intent. A missing extra
     * falls back to 0, an empty string, false or an empty list.
     */
    val homeworkId: Long by lazy {
        intent?.getLongExtra("key_homework_id", 0) ?: 0
    }

    val guid by lazy {
        intent?.getStringExtra("key_user_guid") ?: ""
    }

    val feedBackId: Long by lazy {
        intent?.getLongExtra(FEED_BACK_ID, 0) ?: 0
    }
    val isEdit by lazy {
        intent?.getBooleanExtra(IS_EDIT, false) ?: false
    }
    /**
     * Without a parcelled model, a default CorrectModel is used, so edit mode would fill the
     * screen from its default fields.
     */
    val correctModel by lazy {
        intent?.getParcelableExtra<CorrectModel>(CORRECT_MODEL)
            ?: CorrectModel()
    }
    val pathList: ArrayList<String> by lazy {
        intent?.getStringArrayListExtra(PATH_LIST) ?: ArrayList<String>()
    }
    val mTitle by lazy {
        intent?.getStringExtra(TITLE) ?: ""
    }
    /**
     * Starts true and turns false once the user taps the checkbox or an existing correction is
     * opened.
     */
    var isAutoGoodHomework = true //是否自动勾选良好作业
    /**
     * In edit mode, auto mode is switched off before the position changes, so the observer cannot
     * override the saved excellent flag, which is applied just after. The stored grade maps back
     * to a position as 5 - grade: grade 5 gives position 0 (radioBtnAPlus) and grade 1 gives
     * position 4 (radioBtnD). Comments are loaded in both modes.
     */
    override fun initData() {
        setTitle(mTitle)
        //编辑界面，设置相关信息
        if (isEdit) {
            findViewById<TextView>(R.id.tvUpdate).visibility = View.VISIBLE
            isAutoGoodHomework = false
            viewModel.changeCheckedScorePosition(5 - correctModel.grade)
            findViewById<CheckBox>(R.id.checkBox).isChecked = correctModel.isExcellent == 1
            findViewById<EditText>(R.id.etContent).setText(correctModel.comment)
        }
        viewModel.loadComments()
    }

    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            // The score sent is 5 minus the position, and a position never set counts as 0, so it
            // is sent as 5. If the photo fragment cannot be found, empty file and audio lists are
            // sent. The checkbox is sent as 1 or 0.
            R.id.tvSubmit -> {
                val fragment =
                    supportFragmentManager.findFragmentByTag(TAG) as? TakePhotoView
                val fileList = fragment?.getFileList() ?: ArrayList()
                val audioList = fragment?.getAudioList() ?: ArrayList()
                viewModel.submitCorrect(
                    ParamsCorrectHomework(
                        guid,
                        findViewById<EditText>(R.id.etContent).text.toString(),
                        feedBackId,
                        fileList,
                        audioList,
                        5 - (viewModel.checkedScorePosition.value ?: 0),
                        homeworkId,
                        if (findViewById<CheckBox>(R.id.checkBox).isChecked) 1 else 0
                    )
                )
            }
            // Builds the same parameters as submit, but only after the dialog is confirmed, so the
            // text, score and attachments are read at that moment.
            R.id.tvRepulse -> {
                showTextDialog(this,"是否确定打回作业？"){
                    val fragment =
                        supportFragmentManager.findFragmentByTag(TAG) as? TakePhotoView
                    val fileList = fragment?.getFileList() ?: ArrayList()
                    val audioList = fragment?.getAudioList() ?: ArrayList()
                    viewModel.repulseCorrect(
                        ParamsCorrectHomework(
                            guid,
                            findViewById<EditText>(R.id.etContent).text.toString(),
                            feedBackId,
                            fileList,
                            audioList,
                            5 - (viewModel.checkedScorePosition.value ?: 0),
                            homeworkId,
                            if (findViewById<CheckBox>(R.id.checkBox).isChecked) 1 else 0
                        )
                    )

                }
            }
            // Sends the id of the correction being edited along with fresh parameters. The button
            // is made visible only in edit mode by `initData`.
            R.id.tvUpdate -> {
                val fragment =
                    supportFragmentManager.findFragmentByTag(TAG) as? TakePhotoView
                val fileList = fragment?.getFileList() ?: ArrayList()
                val audioList = fragment?.getAudioList() ?: ArrayList()
                viewModel.updateCorrect(
                    correctModel.id,
                    ParamsCorrectHomework(
                        guid,
                        findViewById<EditText>(R.id.etContent).text.toString(),
                        feedBackId,
                        fileList,
                        audioList,
                        5 - (viewModel.checkedScorePosition.value ?: 0),
                        homeworkId,
                        if (findViewById<CheckBox>(R.id.checkBox).isChecked) 1 else 0
                    )
                )
            }
            R.id.tvQuickComments -> {
                showComments()
            }
        }
    }

    /**
     * Assigned only in `showComments`, and `onItemClick` dismisses it. Item clicks can only come
     * from the recycler inside that popup, so it is set by then.
     */
    lateinit var bottomPop: PopupWindow
    /**
     * Inflated once and reused every time the popup opens, which is why `showComments` attaches
     * its listeners and adapter again on each call.
     */
    val bottomView by lazy {
        LayoutInflater.from(this).inflate(R.layout.class_bottom_custom_comments, null)
    }
    val recyclerView by lazy {
        bottomView.findViewById<RecyclerView>(R.id.recyclerView)
    }
    val ivArrow by lazy {
        bottomView.findViewById<ImageView>(R.id.ivArrow)
    }
    val ivRemove by lazy {
        bottomView.findViewById<ImageView>(R.id.ivRemove)
    }
    val tvRemove by lazy {
        bottomView.findViewById<TextView>(R.id.tvRemove)
    }
    val llAdd by lazy {
        bottomView.findViewById<LinearLayout>(R.id.llAdd)
    }
    /**
     * The single list behind the comment adapter. Every observer and `showDelete` change this same
     * object rather than replacing it.
     */
    var list: MutableList<CommentModel> = mutableListOf()
    private fun showComments() {
        // Each call wraps the same `bottomView` in a new PopupWindow and keeps only the latest
        // one.
        bottomPop = showBottomPop(this, bottomView)
        ivArrow.setOnClickListener {
            bottomPop.dismiss()
        }
        ivRemove.setOnClickListener {
            showDelete(true)
        }
        tvRemove.setOnClickListener {
            showDelete(false)
        }
        // An empty entry is rejected here with a toast. Any other text goes to the view model, and
        // the stored comment comes back through the `commentModel` observer.
        llAdd.setOnClickListener {
            showInputDialog(this,"自定义评语","请输入评语"){
                if (it.isEmpty()) Toast.makeText(this, "自定义评语不能为空", Toast.LENGTH_SHORT).show()
                else viewModel.addComment(ParamsComment(it))
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        ConfigUtils.configRecycleView(recyclerView)
    }

    /**
     * `true` swaps the remove icon for the text control and marks every comment as deletable, and
     * `false` reverses both. Items are then redrawn so the delete icons update.
     */
    private fun showDelete(show: Boolean) {
        ivRemove.visibility = if (show) View.GONE else View.VISIBLE
        tvRemove.visibility = if (show) View.VISIBLE else View.GONE
        list.forEach {
            it.canDel = show
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Built on first use, either by a comment observer or by `showComments`, over the shared
     * `list`.
     */
    val adapter: CommAdapter<CommentModel> by lazy {
        object : CommAdapter<CommentModel>(this, R.layout.class_item_custom_comment, list) {
            override fun convert(
                holder: ViewHolder?,
                t: CommentModel?,
                position: Int
            ) {
                super.convert(holder, t, position)
                holder?.let { holder ->
                    val tvComment = holder.getView<TextView>(R.id.tvComment)
                    val ivDelete = holder.getView<ImageView>(R.id.ivDelete)
                    t?.apply {
                        tvComment.text = description
                        // The delete icon appears only when the list is in delete mode (`canDel`)
                        // and the comment's own `operation` flag is set.
                        ivDelete.visibility = if (canDel && operation) View.VISIBLE else View.GONE
                    }
                    // The position captured at bind time goes to the view model with the comment
                    // id and comes back through `deletePosition` to remove that row.
                    ivDelete.setOnClickListener {
                        showTextDialog(this@CorrectHomeworkActivity,"是否删除评语？"){
                            viewModel.deleteComment(datas[position].id,position)
                        }
                    }
                }

            }

            /**
             * Tapping a comment replaces any text already in the comment field with that comment's
             * description and closes the popup.
             */
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
                val model = datas[position]
                findViewById<EditText>(R.id.etContent).setText(model.description)
                bottomPop.dismiss()
            }
        }
    }
}
