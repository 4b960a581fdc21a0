package com.normelia.module_im.uikit.common.media.audioplayer;

/**
 * Something an audio control can play: a local file and its length.
 */
public interface Playable {
    /**
     * Both paths of isPlayingAudio toggling depend on isAudioEqual telling when two playables are
     * the same clip.
     */
    long getDuration();

    String getPath();

    boolean isAudioEqual(Playable playable);
}
