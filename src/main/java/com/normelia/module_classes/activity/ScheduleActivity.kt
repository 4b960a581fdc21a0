/*
 * Shows a class timetable for the school and class ids passed in the intent. The view model loads
 * the schedule, and the observer rebuilds the weekday header and one horizontal RecyclerView row
 * per lesson period, collecting every row in recyclerList. Scroll listeners copy each user-driven
 * scroll of one row onto the other rows and the header so the day columns stay aligned.
 * dispatchTouchEvent stops all of them when a touch lands on a row while another row or the header
 * is still moving.
 */
package com.normelia.module_classes.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.DateAdapter
import com.normelia.module_classes.adapter.LessonAdapter
import com.normelia.module_classes.adapter.WeekAdapter
import com.normelia.module_classes.model.DayEntity
import com.normelia.module_classes.viewmodel.ScheduleViewModel
import kotlinx.android.synthetic.main.class_activity_schedule.*

/**
 * 课程表
 */
@Route(path = "/class/Schedule")
class ScheduleActivity : BaseActivity<ScheduleViewModel>() {
    // 时间集合
    lateinit var dateList: List<DateAdapter.DateModel>
    // Backing list handed to weekAdapter; it is cleared and refilled in place, so the adapter
    // keeps seeing the same list object.
    var weekList = arrayListOf<String>()
    val weekAdapter: WeekAdapter by lazy { WeekAdapter(this, R.layout.class_item_schedule_date, weekList) }
    // Period rows of the current schedule, filled by addWeekView; the scroll syncing and touch
    // handling iterate over it.
    var recyclerList: MutableList<RecyclerView> = arrayListOf()
    // Falls back to 0L when the extra is absent.
    val schoolId by lazy { intent?.getLongExtra("key_school_id", 0L) ?: 0L }
    val classGuid by lazy { intent?.getStringExtra("key_class_id") ?: "" }

    override fun getViewModelClass(): Class<ScheduleViewModel> = ScheduleViewModel::class.java

    override fun initLayout(): Int = R.layout.class_activity_schedule

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        fullScreen(false)
        setToolbarMargin()
        observe()

        weekRecyclerView.adapter = weekAdapter
        weekRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        weekRecyclerView.isNestedScrollingEnabled = false
    }

    private fun observe() {
        // A null model is ignored, leaving the previous timetable on screen.
        viewModel.scheduleModel.observe(this, Observer { model ->
            model?.let {
                tvMorningTime.text = "${it.morningStartTime}-${it.morningEndTime}"
                tvAfterTime.text = "${it.afterStartTime}-${it.afterEndTime}"
                // The morning or afternoon time range is hidden when its start time is empty.
                tvMorningTime.visibility = if (it.morningStartTime.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                tvAfterTime.visibility = if (it.afterStartTime.isEmpty()) View.GONE else View.VISIBLE
                // Rows from an earlier emission are dropped before rebuilding, so stale rows are
                // never synced.
                weekList.clear()
                recyclerList.clear()
                weekList.addAll(it.weekdays)
                weekAdapter.notifyDataSetChanged()
                llMorning.removeAllViews()
                llAfternoon.removeAllViews()
                for ((index, item) in it.morning.withIndex()) {
                    llMorning.addWeekView(index, item)
                }
                for ((index, item) in it.afternoon.withIndex()) {
                    // afternoon lessons are numbered after the morning ones
                    llAfternoon.addWeekView(index + it.morning.size, item)

                }
                // Must run after the addWeekView loops, since it only attaches listeners to rows
                // already in recyclerList.
                for ((_, item) in recyclerList.withIndex()) {
                    item.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // Only the row the user is dragging or flinging forwards its offsets;
                            // scrollBy on the other rows does not put them in a scrolling state,
                            // so they do not echo the scroll back.
                            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                                for ((_, current) in recyclerList.withIndex()) {
                                    if (current != recyclerView) {
                                        current.scrollBy(dx, dy)
                                    }
                                }
                                weekRecyclerView.scrollBy(dx, dy)
                            }
                        }
                    })
                }

                // Scrolling the weekday header moves every period row by the same dx and dy.
                weekRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                            for ((_, current) in recyclerList.withIndex()) {
                                current.scrollBy(dx, dy)
                            }
                        }
                    }
                })
            }
        })

    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.dispatchTouchEvent(event)
        // Multi-touch events are consumed here and never reach the views.
        if (event.pointerCount >= 2) return true
        // If one row is still moving and the touch lands on a different row, every row and the
        // header are stopped and the event is consumed, so the rows do not drift apart.
        for ((_, recyclerView) in recyclerList.withIndex()) {
            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                for ((_, current) in recyclerList.withIndex()) {
                    if (current != recyclerView) {
                        if (touchEventInView(current, event.x, event.y)) {
                            for (item in recyclerList) {
                                item.stopScroll()
                            }
                            weekRecyclerView.stopScroll()
                            return true
                        }
                    }
                }
            }
        }
        // The same stop applies when the header is still moving and the touch lands on any row.
        if (weekRecyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            for ((_, current) in recyclerList.withIndex()) {
                if (touchEventInView(current, event.x, event.y)) {
                    for (item in recyclerList) {
                        item.stopScroll()
                    }
                    weekRecyclerView.stopScroll()
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


    // Edge-inclusive bounds test using the view's on-screen position and measured size; for a view
    // at y 200 with height 100, y 300 is inside and y 301 is outside.
    private fun touchEventInView(view: View?, x: Float, y: Float): Boolean {
        if (view == null) {
            return false
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]
        return y >= viewY && y <= viewY + view.measuredHeight && x >= viewX && x <= viewX + view.measuredWidth
    }


    override fun initData() {
        setTitle("课程表")
        viewModel.getScheduleList(schoolId,classGuid)
        tvDate.text = TimeUtil.getNowDate()
    }


    // Inflates one period row, labels it with index plus one, and adds it to recyclerList.
    // Afternoon calls pass an offset index: with 4 morning periods, the first afternoon row gets
    // index 4 and shows 第5节课.
    internal fun LinearLayout.addWeekView(index: Int, model: DayEntity) {
        val view = LayoutInflater.from(this.context).inflate(R.layout.class_item_schedule, this, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val tvTime = view.findViewById<TextView>(R.id.tvTime)
        tvTime.text = "第${(index + 1)}节课"
        // Monday to Friday entries in column order, matching the weekday header.
        var list = arrayListOf(model.mondayEntity)
        list.add(model.tuesdayEntity)
        list.add(model.wednesdayEntity)
        list.add(model.thursdayEntity)
        list.add(model.fridayEntity)
        recyclerView.adapter = LessonAdapter(this.context, R.layout.class_item_lesson, list)
        recyclerView.layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
        recyclerView.isNestedScrollingEnabled = false
        recyclerList.add(recyclerView)
        this.addView(view)
    }

    companion object
}
