package com.normelia.module_im.uikit.common.media.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * One audio player at a time: starting a clip stops the one playing; starting the clip that is
 * playing only stops it. Subclasses bind the player's events to their listener.
 */
public abstract class BaseAudioControl<T> {

    /**
     * Each event carries the playable it concerns.
     */
    public interface AudioControlListener {
        void onAudioControllerReady(Playable playable);

        void onEndPlay(Playable playable);

        void updatePlayingProgress(Playable playable, long curPosition);
    }

    protected Context mContext;
    protected AudioPlayer currentAudioPlayer;
    protected Playable currentPlayable;
    protected AudioControlListener audioControlListener;

    /**
     * When true, playSuffix sounds a tone after a clip completes.
     */
    private final boolean suffix;
    private boolean earPhoneModeEnable = false;
    private int currentAudioStreamType = AudioManager.STREAM_MUSIC;
    /**
     * Delayed starts and the tone's release run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The start still waiting on the handler. Non-null means the player exists but has not
     * started.
     */
    private Runnable pendingStart;

    /**
     * @param suffix whether a short tone marks the end of a clip
     */
    public BaseAudioControl(Context context, boolean suffix) {
        this.mContext = context;
        this.suffix = suffix;
    }

    protected abstract void setOnPlayListener(Playable playable, AudioControlListener listener);

    public abstract T getPlayingAudio();

    public abstract void startPlayAudioDelay(long delay, T audio, AudioControlListener listener, int streamType);

    /** Plays on the ear-piece stream in ear-phone mode, on the music stream otherwise. */
    public void startPlayAudioDelay(long delay, T audio, AudioControlListener listener) {
        startPlayAudioDelay(delay, audio, listener,
                earPhoneModeEnable ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    /**
     * Starts playable after delay ms. If a clip is playing it is stopped first, and if it is this
     * same clip nothing more happens (a second tap stops it).
     */
    protected boolean startAudio(Playable playable, AudioControlListener listener, int streamType,
                                 boolean resetStreamType, long delay) {
        if (isPlayingAudio()) {
            // Equality is taken before stopping. Starting the clip that is playing only stops it
            // and returns false.
            boolean same = currentPlayable != null && currentPlayable.isAudioEqual(playable);
            stopAudio();
            if (same) {
                return false;
            }
        }
        // Without a reset, currentAudioStreamType, which the end tone uses, keeps the earlier
        // stream while this clip plays on streamType.
        if (resetStreamType) {
            currentAudioStreamType = streamType;
        }
        currentPlayable = playable;
        currentAudioPlayer = new AudioPlayer(mContext);
        currentAudioPlayer.setDataSource(playable.getPath());
        // Called after currentAudioPlayer is made and before it starts.
        setOnPlayListener(playable, listener);
        // Captured so that a pending start whose player has since been replaced does nothing.
        final AudioPlayer player = currentAudioPlayer;
        final int type = streamType;
        pendingStart = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so that once the clip plays, stopAudio takes the player.stop()
                // path.
                pendingStart = null;
                if (player == currentAudioPlayer) {
                    player.start(type);
                }
            }
        };
        // A delay of 0 still defers the start to a later turn of the main loop.
        handler.postDelayed(pendingStart, delay);
        return true;
    }

    /** A clip is playing, or about to start. */
    public boolean isPlayingAudio() {
        // True from startAudio on, through the delay, until the controller is reset.
        return currentAudioPlayer != null;
    }

    public int getCurrentAudioStreamType() {
        return currentAudioStreamType;
    }

    /** Drops the current player (its later events are ignored). */
    protected void resetAudioController(Playable playable) {
        // Cancelling the pending start keeps a dropped player from starting later.
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        if (currentAudioPlayer != null) {
            // The listener is detached before stop, so this stop's events do not reach it.
            currentAudioPlayer.setOnPlayListener(null);
            currentAudioPlayer.stop();
        }
        currentAudioPlayer = null;
    }

    /** The short end tone, when this control was made with one. */
    protected void playSuffix() {
        if (!suffix) {
            return;
        }
        // Volume 60 on ToneGenerator's 0 to 100 scale, on the stream last stored by startAudio.
        final ToneGenerator tone = new ToneGenerator(currentAudioStreamType, 60);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        // Released after 300 ms, past the 150 ms tone, so the tone is not cut short. Each call
        // makes its own generator.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, 300);
    }

    /** Stops the clip playing; its listener hears onEndPlay. */
    public void stopAudio() {
        if (currentAudioPlayer == null) {
            return;
        }
        if (pendingStart != null) {
            // Not started yet: the player has nothing to interrupt, so the end is told here.
            Playable playable = currentPlayable;
            resetAudioController(playable);
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(playable);
            }
        } else {
            // Once started, the end is left to the player's events, and nothing is reset here.
            currentAudioPlayer.stop();
        }
    }

    public void changeAudioControlListener(AudioControlListener listener) {
        audioControlListener = listener;
    }

    public AudioControlListener getAudioControlListener() {
        return audioControlListener;
    }

    public boolean isEarPhoneModeEnable() {
        return earPhoneModeEnable;
    }

    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneModeEnable = enable;
    }

    /**
     * Binds one player's events to the control's listener. Events of a player that is no longer
     * the current one are for subclasses to drop (checkAudioPlayerValid).
     */
    public class BasePlayerListener implements OnPlayListener {
        protected AudioPlayer listenerPlayer;
        protected Playable listenerPlayingPlayable;

        public BasePlayerListener(AudioPlayer player, Playable playable) {
            listenerPlayer = player;
            listenerPlayingPlayable = playable;
        }

        /**
         * Replaces the control-wide listener, not one kept for this player.
         */
        public void setAudioControlListener(AudioControlListener listener) {
            audioControlListener = listener;
        }

        /**
         * False for a listener whose player was replaced or reset, so its late events are dropped.
         */
        public boolean checkAudioPlayerValid() {
            return currentAudioPlayer != null && currentAudioPlayer == listenerPlayer;
        }

        @Override
        public void onPrepared() {
            if (!checkAudioPlayerValid()) {
                return;
            }
            if (audioControlListener != null) {
                audioControlListener.onAudioControllerReady(listenerPlayingPlayable);
            }
        }

        @Override
        public void onCompletion() {
            if (!checkAudioPlayerValid()) {
                return;
            }
            // Reset before onEndPlay, so the listener sees no clip playing and may start another.
            resetAudioController(listenerPlayingPlayable);
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(listenerPlayingPlayable);
            }
            // The end tone follows only a clip that ran to completion, never an interrupt or an
            // error.
            playSuffix();
        }

        @Override
        public void onInterrupt() {
            if (!checkAudioPlayerValid()) {
                return;
            }
            resetAudioController(listenerPlayingPlayable);
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(listenerPlayingPlayable);
            }
        }

        @Override
        public void onError(String error) {
            if (!checkAudioPlayerValid()) {
                return;
            }
            resetAudioController(listenerPlayingPlayable);
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(listenerPlayingPlayable);
            }
        }

        @Override
        public void onPlaying(long curPosition) {
            if (!checkAudioPlayerValid()) {
                return;
            }
            if (audioControlListener != null) {
                audioControlListener.updatePlayingProgress(listenerPlayingPlayable, curPosition);
            }
        }
    }
}
