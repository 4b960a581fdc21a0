/*
 * Shows one student's homework submission history as a paged list that supports pull-to-refresh
 * and load-more, keyed by the id and guid passed to start(). initView wires the list, its
 * load-more footer and the refresh layout, and initData requests the first page. Each request goes
 * through getSubmitHistory, which sets pageIndex and asks the view model, and observe then applies
 * the LiveData result to the shared list. Whether a result replaces or appends rows depends only
 * on pageIndex at delivery time, through isRefresh(). Each row binds its own photo grid, audio
 * grid and nested list of corrections.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.emptyView.MaskView
import com.normelia.module.common.enums.ScoreEnum
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.VoiceAdapter
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_classes.model.CorrectModel
import com.normelia.module_classes.model.PersonalHomeworkModel
import com.normelia.module_classes.viewmodel.StudentSubmitRecordViewModel
import com.normelia.module_im.Cache
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

/**
 *描述:学生提交作业历史记录
 */
class StudentSubmitRecordActivity : BaseActivity<StudentSubmitRecordViewModel>(), SwipeMenuRecyclerView.LoadMoreListener {
    /**
     * The list calls this when the load-more footer is reached, and getSubmitHistory(false)
     * advances pageIndex by one before requesting.
     */
    override fun onLoadMore() {
        getSubmitHistory(false)
    }

    companion object {
        const val ID = "arg_id"
        const val GUID = "arg_guid"
        /**
         * guid defaults to an empty string, and both extras are read lazily into id and guid.
         */
        fun start(context: Context, id: Long, guid: String = "") {
            context.startActivity(Intent(context, StudentSubmitRecordActivity::class.java).apply {
                putExtra(ID, id)
                putExtra(GUID, guid)
            })
        }
    }

    override fun getViewModelClass() = StudentSubmitRecordViewModel::class.java

    override fun initLayout() = R.layout.class_activity_student_submit_record

    /**
     * Every bound row and every correction row assigns a new adapter to these fields, so each one
     * holds whichever was built last.
     */
    lateinit var audioAdapter: VoiceAdapter;
    lateinit var photoAdapter: PhotoGridAdapter;
    /**
     * Falls back to 0 when the intent is null or the extra is absent.
     */
    val id: Long by lazy { intent?.getLongExtra(ID, 0) ?: 0 }
    val guid: String by lazy { intent?.getStringExtra(GUID) ?: "" }
    /**
     * The row adapter receives this same instance, so observe changes it in place and then calls
     * notifyDataSetChanged.
     */
    var list: MutableList<PersonalHomeworkModel> = mutableListOf()
    /**
     * Built lazily on first access, which happens when initView assigns it to the recycler view.
     */
    val adapter: CommAdapter<PersonalHomeworkModel> by lazy {
        object : CommAdapter<PersonalHomeworkModel>(this, R.layout.class_item_student_submit_history, list) {
            override fun convert(holder: ViewHolder?, t: PersonalHomeworkModel?, position: Int) {
                super.convert(holder, t, position)
                if (holder != null) {

                    val tvName = holder.getView<TextView>(R.id.tvName);
                    val tvSubmitContent = holder.getView<TextView>(R.id.tvSubmitContent);
                    val ivScore = holder.getView<ImageView>(R.id.ivScore);
                    val rvPhoto = holder.getView<RecyclerView>(R.id.rvPhoto);
                    val tvSubmitTime = holder.getView<TextView>(R.id.tvSubmitTime);
                    val rvCorrect = holder.getView<RecyclerView>(R.id.rvCorrect);
                    val rvAudio = holder.getView<RecyclerView>(R.id.rvAudio);

                    t?.apply {
                        tvName.text = userName
                        // Shows lastState, then the character "于", then gmtModified formatted by
                        // TimeUtil.getMMddHHmmForString.
                        tvSubmitTime.text = lastState + "于" + TimeUtil.getMMddHHmmForString(gmtModified)
                        tvSubmitContent.text = content

                        // A grade of 0 hides the score image, but the image resource is still set
                        // from ScoreEnum in every case.
                        ivScore.visibility = if (grade == 0) View.GONE else View.VISIBLE
                        ivScore.setImageResource(ScoreEnum.getResource(grade))

                        //********填充图片*******
                        val list = attachFileVOList.map { url -> url } as MutableList<FileUrl>
                        // Every bind creates a new three-column photo grid from attachFileVOList.
                        photoAdapter = PhotoGridAdapter(this@StudentSubmitRecordActivity, list)
                        rvPhoto.adapter = photoAdapter
                        rvPhoto.layoutManager = GridLayoutManager(this@StudentSubmitRecordActivity, 3)
                        //********填充图片*******


                        val audioList = this.audioList.map { url ->
                            AudioFile(url.fileGuid, url.name, url.url, url.audioDuration)
                        } as MutableList<AudioFile>
                        // Audio entries are copied into AudioFile objects, and the grid is hidden
                        // when the copy is empty.
                        audioAdapter = VoiceAdapter(this@StudentSubmitRecordActivity, audioList, false)
                        rvAudio.adapter = audioAdapter
                        rvAudio.layoutManager = GridLayoutManager(this@StudentSubmitRecordActivity, 3)
                        rvAudio.visibility = if (audioList.isEmpty()) View.GONE else View.VISIBLE


                        // A new nested adapter over correctList is created on every bind, and the
                        // list is hidden when there are no corrections.
                        rvCorrect.visibility = if (correctList.isEmpty()) View.GONE else View.VISIBLE
                        rvCorrect.adapter = object : CommAdapter<CorrectModel>(Cache.context, R.layout.class_item_homework_correct, correctList) {
                            override fun convert(holder: ViewHolder?, t: CorrectModel?, position: Int) {
                                super.convert(holder, t, position)
                                if (holder != null) {
                                    val tvScore = holder.getView<TextView>(R.id.tvScore);
                                    val tvTeacherName = holder.getView<TextView>(R.id.tvTeacherName);
                                    val tvTime = holder.getView<TextView>(R.id.tvTime);
                                    val tvContent = holder.getView<TextView>(R.id.tvContent);
                                    val rvPhoto = holder.getView<RecyclerView>(R.id.rvPhoto);
                                    val ivMore = holder.getView<ImageView>(R.id.ivMore);
                                    val rvAudio = holder.getView<RecyclerView>(R.id.rvAudio);
                                    // The more icon is always hidden on this screen.
                                    ivMore.visibility = View.GONE
                                    t?.apply {
                                        // ScoreEnum maps the numeric grade to the displayed score
                                        // text.
                                        tvScore.text = ScoreEnum.getScoreValue(grade)
                                        tvTeacherName.text = teacherName
                                        tvTime.text = TimeUtil.getMMddHHmmForString(correctTime)
                                        tvContent.text = comment
                                        // A blank comment hides the text view, so whitespace-only
                                        // comments take no space.
                                        tvContent.visibility = if (comment.isNotBlank()) View.VISIBLE else View.GONE

                                        // Correction photos get their own three-column grid, which
                                        // is hidden when there are none.
                                        val list = fileUrls.map { url -> url } as MutableList<FileUrl>
                                        photoAdapter = PhotoGridAdapter(this@StudentSubmitRecordActivity, list)
                                        rvPhoto.adapter = photoAdapter
                                        rvPhoto.layoutManager = GridLayoutManager(this@StudentSubmitRecordActivity, 3)
                                        rvPhoto.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE

                                        val audioList = audioUrls.map { url ->
                                            AudioFile(url.fileGuid, url.name, url.url, url.audioDuration)
                                        } as MutableList<AudioFile>
                                        // Correction audio is converted to AudioFile in the same
                                        // way as submission audio.
                                        audioAdapter = VoiceAdapter(this@StudentSubmitRecordActivity, audioList, false)
                                        rvAudio.adapter = audioAdapter
                                        rvAudio.layoutManager = GridLayoutManager(this@StudentSubmitRecordActivity, 3)

                                    }
                                }
                            }
                        }
                        rvCorrect.layoutManager = LinearLayoutManager(Cache.context)

                    }
                }
            }
        }
    }

    /**
     * Starts at 1, and isRefresh() treats page 1 as a refresh.
     */
    var pageIndex = 1
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        observe()
        // Cache.context is used here instead of the activity for the layout manager and the
        // footer.
        val layoutManager = LinearLayoutManager(Cache.context)
        val loadMoreView = LoadMoreFootView(Cache.context)
        findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).apply {
            // The same footer view is added as a footer and also registered as the load-more view,
            // so load-more state is shown in it.
            addFooterView(loadMoreView)
            setLoadMoreView(loadMoreView)
            setLoadMoreListener(this@StudentSubmitRecordActivity)
            adapter = this@StudentSubmitRecordActivity.adapter
            setLayoutManager(layoutManager)
            // Starts the footer in the not-empty, more-available state so the first scroll to the
            // end can trigger onLoadMore.
            loadMoreFinish(false, true)
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            // Pulling down always asks for page 1, and the observer then clears and replaces the
            // rows.
            setOnRefreshListener { getSubmitHistory(true) }
            isRefreshing = false
        }
    }

    override fun initData() {
        setTitle("提交记录")
        // Requests the first page once the title is set, which sets pageIndex to 1.
        getSubmitHistory(true)
    }

    fun getSubmitHistory(isRefresh: Boolean) {
        // For example, pageIndex 3 becomes 4 on load-more, and any refresh resets it to 1. The
        // value changes before the result arrives, which is why the observer reads it afterward.
        pageIndex = if (isRefresh) 1 else pageIndex + 1
        viewModel.getSubmitHistoryList(id, guid, pageIndex)
    }

    /**
     * Stops the swipe-refresh spinner when the base class hides progress.
     */
    override fun hideProgressBar() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    fun observe() {
        // Tied to this activity's lifecycle, so results are delivered only while the activity is
        // active.
        viewModel.submitHistory.observe(this, Observer {
            if (it.list.size > 0) {
                // Page 1 replaces the earlier rows, and later pages are appended to them.
                if (isRefresh()) list.clear()

                // A refreshed list goes back to the top; a load-more page keeps the rows in view
                // where they are, so the appended rows follow on below them.
                if (isRefresh()) findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).scrollToPosition(0)
                // Hides the mask and shows the list again, in case an earlier empty refresh had
                // swapped them.
                findViewById<MaskView>(R.id.maskView).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).visibility = View.VISIBLE
                list.addAll(it.list)
                adapter.notifyDataSetChanged()
                // The response's hasNext decides whether the footer keeps offering more pages.
                findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(false, it.hasNext)
            } else {
                // An empty page 1 swaps the list for the mask's empty view.
                if (isRefresh()) {
                    findViewById<MaskView>(R.id.maskView).visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).visibility = View.INVISIBLE
                    findViewById<MaskView>(R.id.maskView).showEmptyDateView()
                } else {
                    // An empty later page ends load-more, and the rows already shown stay.
                    findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(false, false)
                }
            }
        })
    }

    /**
     * Reads pageIndex at the moment a result arrives. For example, after one load-more it is 2, so
     * that page is appended.
     */
    fun isRefresh() = pageIndex == 1
}
