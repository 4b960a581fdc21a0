/*
 * Singleton player for AudioFile items, built on BaseAudioControl. startPlayAudioDelay plays a
 * file when it exists locally; otherwise it downloads it and forwards each download callback to
 * the listener set through setDownloadListener. Files are wrapped in AudioPlayable before
 * startAudio. setPlayNext turns on continuous play: when a track completes, the next item in the
 * adapter's list starts. Interruption, error, or reaching the list's end clears that state.
 */
package com.normelia.module_classes.audio;

import android.content.Context;

import com.normelia.module.common.utils.DownloadUtil;
import com.normelia.module_classes.R;
import com.normelia.module_classes.adapter.VoiceAdapter;
import com.normelia.module_classes.model.AudioFile;
import com.normelia.module_im.uikit.common.ToastHelper;
import com.normelia.module_im.uikit.common.media.audioplayer.BaseAudioControl;
import com.normelia.module_im.uikit.common.media.audioplayer.Playable;
import com.normelia.module_im.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AudioControl extends BaseAudioControl<AudioFile> {

    private static AudioControl mMessageAudioControl;

    private AudioControl(Context context) {
        super(context, true);
    }

    /**
     * Only the first call's context builds the instance; later calls return it and ignore their
     * argument.
     */
    public static AudioControl getInstance(Context context) { // 加锁处理了
        if (mMessageAudioControl == null) {
            synchronized (AudioControl.class) {
                if (mMessageAudioControl == null) {
                    mMessageAudioControl = new AudioControl(context);
                }
            }
        }
        return mMessageAudioControl;
    }


    @Override
    protected void setOnPlayListener(final Playable playable, final AudioControlListener listener) {
        // Kept in a field so the completion callback can report onEndPlay.
        audioControlListener = listener;
        BasePlayerListener playerListener = new BasePlayerListener(currentAudioPlayer, playable) {
            @Override
            public void onInterrupt() {
                // When the base class's checkAudioPlayerValid reports false, the callback does
                // nothing.
                if (!checkAudioPlayerValid()) {
                    return;
                }
                super.onInterrupt();
                // Ends continuous play, so a later completion does not advance the list.
                cancelPlayNext();
            }

            @Override
            public void onError(String error) {
                if (!checkAudioPlayerValid()) {
                    return;
                }
                super.onError(error);
                cancelPlayNext();
            }

            @Override
            public void onCompletion() {
                if (!checkAudioPlayerValid()) {
                    return;
                }
                resetAudioController(this.listenerPlayingPlayable);
                // Continuous play needs the flag, the adapter and the item. If no next item
                // starts, the end is reported and playSuffix runs, as in the single-track path.
                if (mIsNeedPlayNext && mAdapter != null && mItem != null) {
                    if (!playNextAudio(mAdapter, mItem)) {
                        if (audioControlListener != null) {
                            audioControlListener.onEndPlay(currentPlayable);
                        }
                        playSuffix();
                    }
                } else {
                    if (audioControlListener != null) {
                        audioControlListener.onEndPlay(currentPlayable);
                    }
                    playSuffix();
                }
            }
        };
        playerListener.setAudioControlListener(listener);
        currentAudioPlayer.setOnPlayListener(playerListener);
    }

    @Override
    public AudioFile getPlayingAudio() {
        // Null when nothing is playing or when the current playable is some other Playable type.
        if (isPlayingAudio() && AudioPlayable.class.isInstance(currentPlayable)) {
            return ((AudioPlayable) currentPlayable).getAudioFile();
        } else {
            return null;
        }
    }

    private DownloadUtil.DownloadListener downloadListener;

    public void setDownloadListener(DownloadUtil.DownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void startPlayAudioDelay(long delay, AudioFile audioFile, AudioControlListener listener, int streamType) {
        File file = new File(audioFile.getPath());
        if (!file.exists()) {
            // Keyed by the file's URL and MD5 name; each callback reaches downloadListener only if
            // one is set.
            new DownloadUtil().downloadFile(audioFile.getUrl(), audioFile.getMD5Name(), new DownloadUtil.DownloadListener() {
                @Override
                public void onStart() {
                    if (downloadListener != null) downloadListener.onStart();
                }

                @Override
                public void onProgress(int pro) {
                    if (downloadListener != null) downloadListener.onProgress(pro);
                }

                @Override
                public void onFinish(@NotNull String path) {
                    if (downloadListener != null) downloadListener.onFinish(path);
                }

                @Override
                public void onFail(@NotNull String error) {
                    if (downloadListener != null) downloadListener.onFail(error);
                }
            });

        } else {
            // An existing file plays with the prefix and the requested delay.
            startPlayAudio(audioFile, listener, streamType, true, delay);
        }

    }

    private void startPlayAudio(final AudioFile audioFile, final AudioControlListener listener, final
    int streamType, boolean needPrefix, long delay) {
        // Without external storage, a toast is shown and nothing plays.
        if (!StorageUtil.isExternalStorageExist()) {
            ToastHelper.showToast(mContext, R.string.sdcard_not_exist_error);
            return;
        }
        AudioPlayable playable = new AudioPlayable(audioFile);
        startAudio(playable, listener, streamType, needPrefix, delay);
    }

    /**
     * Continuous-play state, set by setPlayNext and cleared together by cancelPlayNext.
     */
    private boolean mIsNeedPlayNext = false;
    private VoiceAdapter mAdapter;
    private AudioFile mItem = null;

    private boolean playNextAudio(VoiceAdapter adapter, AudioFile item) {

        List<AudioFile> list = adapter.getDatas();
        // Position stays 0 when the item is absent. With list [a,b,c]: b gives 2 and plays c; c
        // gives 3, equal to size, so -1 cancels; a missing item plays a.
        int position = 0;
        //先找出当前播放的下一条的position
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(item)) {
                position = i + 1;
                break;
            }
        }
        if (position < list.size()) {
            item = list.get(position);
        } else {
            position = -1;
        }
        if (position == -1) {
            cancelPlayNext();
            return false;
        }
        item = list.get(position);
        // Returns false here without clearing the continuous-play state.
        if (mMessageAudioControl == null || item == null) return false;
        // The next track starts with no listener, no prefix and no delay, on the current stream
        // type.
        mMessageAudioControl.startPlayAudio(item, null, getCurrentAudioStreamType(), false, 0L);
        // The new item becomes the reference, so the next completion advances from it; the adapter
        // then redraws.
        mItem = list.get(position);
        adapter.notifyDataSetChanged();
        return true;
    }

    private void cancelPlayNext() {
        // Clears the flag, the adapter and the item together.
        setPlayNext(false, null, null);
    }

    public void setPlayNext(boolean needPlayNextAudio, VoiceAdapter ada, AudioFile audio) {
        mIsNeedPlayNext = needPlayNextAudio;
        mAdapter = ada;
        mItem = audio;
    }


    @Override
    public void stopAudio() {

        super.stopAudio();
    }
}
