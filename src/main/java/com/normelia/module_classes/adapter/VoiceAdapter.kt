/*
 * Binds a list of AudioFile recordings into rows that each show a duration label, an animated
 * speaker icon, an optional delete button and a download progress bar. A single AudioControl held
 * by the adapter drives playback for every row. Each bind builds a listener that compares the
 * row's tvDuration tag with the item's fileGuid before touching the animation, so a recycled row
 * ignores callbacks meant for another recording. Tapping the play area resets the animation, turns
 * off earpiece mode and asks for delayed playback. It also registers a download listener that
 * updates the progress bar on the UI thread and asks for playback again once the file arrives.
 */
package com.normelia.module_classes.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.utils.DownloadUtil
import com.normelia.module_classes.R
import com.normelia.module_classes.audio.AudioControl
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_im.uikit.common.ToastHelper
import com.normelia.module_im.uikit.common.media.audioplayer.BaseAudioControl
import com.normelia.module_im.uikit.common.media.audioplayer.Playable
import com.normelia.module_im.uikit.common.util.sys.TimeUtil

import org.jetbrains.anko.runOnUiThread

open class VoiceAdapter(var context: Context,var list: MutableList<AudioFile>, var canDelete: Boolean):
    CommAdapter<AudioFile>(context,R.layout.class_take_voice_item,list) {

    /**
     * Lazy, so AudioControl.getInstance is first called with the context when a row is bound or
     * clicked, not when the adapter is built.
     */
    internal val audioControl by lazy { AudioControl.getInstance(context) }

    override fun convert(holder: ViewHolder?, item: AudioFile?, position: Int) {
        super.convert(holder, item, position)
        holder?.let {
            val tvDuration = it.getView<TextView>(R.id.tvDuration)
            val animationView= it.getView<ImageView>(R.id.animationView)
            val llPlay = it.getView<LinearLayout>(R.id.llPlay)
            val ivDelete = it.getView<ImageView>(R.id.ivDelete)
            val llProgress = it.getView<LinearLayout>(R.id.llProgress)
            val progressBar = it.getView<ProgressBar>(R.id.progressBar)

            ivDelete.visibility = if(canDelete)View.VISIBLE else View.GONE
            ivDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is captured at bind time, so the size check keeps a stale index
                    // from throwing after earlier removals; playback is stopped before the row
                    // disappears.
                    if (list != null && list.size > position) {
                        audioControl.stopAudio()
                        list.removeAt(position)
                        notifyDataSetChanged()
                    }
                }
            })

            // The delete button is wired even for a null item, but everything from here on needs
            // the item.
            if (item == null) return

            var playListener = object : BaseAudioControl.AudioControlListener {
                override fun onAudioControllerReady(playable: Playable?) {
                    // The tag holds the fileGuid of whatever item this view was last bound to, so
                    // a mismatch means the row has been reused and the callback is dropped.
                    if (!isTheSame(item?.fileGuid, tvDuration)) return
                    play(animationView)
                }
                override fun onEndPlay(playable: Playable?) {
                    if (!isTheSame(item?.fileGuid, tvDuration)) return
                    stop(animationView)
                }

                override fun updatePlayingProgress(playable: Playable?, position: Long) {
                    if (!isTheSame(item?.fileGuid, tvDuration)) return
                    // When playable is null the limit becomes 0, so any positive position returns
                    // early.
                    if (position > (playable?.duration ?: 0)) return
                }
            }

            // bind data
            tvDuration.tag = item.fileGuid

            // Rows that are not playing show their stored duration and a stopped icon, while the
            // playing row gets the listener re-attached so its animation keeps running after the
            // view is recycled.
            if (!isPlaying(audioControl, item)) {
                // 当前语音没有在播放，则解除本条语音的播放监听
                if (audioControl.audioControlListener != null &&
                            audioControl.audioControlListener == playListener) {
                    audioControl.changeAudioControlListener(null)
                }
                // 对该条语音初始化播放时长和停止播放效果
                val milliseconds = item.duration
                updateTime(milliseconds, tvDuration)
                stop(animationView)
            } else {
                audioControl.changeAudioControlListener(playListener)
                // 对该条语音初始化播放效果
                play(animationView)
            }

            llPlay.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {

                    // 初始化播放动画
                    initPlayAnim(animationView)
                    // 关闭听筒模式
                    audioControl.isEarPhoneModeEnable = (false)

                    // 延迟 500ms 开始播放
                    audioControl.startPlayAudioDelay(500, item, playListener)

                    // 下载进度显示，下载完成后播放
                    audioControl.setDownloadListener(object :DownloadUtil.DownloadListener{
                        override fun onStart() {
                            // Download callbacks may arrive off the main thread, so every view
                            // change is posted through runOnUiThread.
                            context.runOnUiThread {
                                progressBar.progress = 0
                                llProgress.visibility =View.VISIBLE
                            }
                        }

                        override fun onProgress(progress: Int) {
                            context.runOnUiThread {
                                progressBar.progress = progress
                            }
                        }

                        override fun onFinish(path: String) {
                            context.runOnUiThread {
                                llProgress.visibility = View.GONE
                                // Playback is requested again once the download finishes, with the
                                // same 500 ms delay as the first request.
                                audioControl.startPlayAudioDelay(500, item, playListener)
                            }
                        }

                        override fun onFail(errorInfo: String) {
                            context.runOnUiThread {
                                llProgress.visibility = View.GONE
                                ToastHelper.showToast(context,"下载失败")
                            }
                        }

                    })
                    audioControl.setPlayNext(false,this@VoiceAdapter,item)
                }

            })
        }
    }

    /**
     * 是否在播放
     */
    protected fun isPlaying(control: AudioControl, audioFile: AudioFile): Boolean {
        // False when nothing is playing; otherwise the comparison is left to the playing audio's
        // own isTheSame.
        return control.playingAudio != null && control.playingAudio.isTheSame(audioFile)
    }

    /**
     * 开始播放动画
     */
    internal fun play(animationView: ImageView) {
        // Only an AnimationDrawable background can be started, which holds after initPlayAnim has
        // set the animation list; any other background is left unchanged.
        if (animationView.background is AnimationDrawable) {
            (animationView.background as AnimationDrawable).start()
        }
    }

    /**
     * 结束播放动画
     */
    internal fun stop(animationView: ImageView) {
        if (animationView.background is AnimationDrawable) {
            (animationView.background as AnimationDrawable).stop()
            // After the animation stops, the background is swapped to the end-frame drawable, so a
            // row needs initPlayAnim again to show the animation list.
            endPlayAnim(animationView)
        }
    }

    /**
     * 初始化语音播放动画
     */
    internal fun initPlayAnim(animationView: ImageView) {
        animationView.setBackgroundResource(R.drawable.im_audio_animation_list_left)
    }

    /**
     * 设置结束语音播放动画
     */
    private fun endPlayAnim(animationView: ImageView) {
        animationView.setBackgroundResource(R.drawable.im_audio_animation_list_left_3)
    }

    /**
     * 是否与tag是同一个播放源
     */
    internal fun isTheSame(source: String?, tvDuration: TextView): Boolean {
        // A null tag becomes the text "null" through Kotlin's nullable toString, so it matches
        // only a source equal to that text; an empty or null source never matches.
        val tag = tvDuration.tag.toString()
        return !TextUtils.isEmpty(source) && source!!.equals(tag)
    }

    private fun updateTime(milliseconds: Long, tvDuration: TextView) {
        val second = TimeUtil.getSecondsByMilliseconds(milliseconds)
        // A negative second count clears the label; if the seconds come back as 12, the label
        // reads 12".
        if (second >= 0) {
            val text = second.toString() + "\""
            tvDuration.text = text
        } else {
            tvDuration.text = ""
        }
    }

}
