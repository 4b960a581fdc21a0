/*
 * Wraps an AudioFile as a Playable, taking duration and path from the file.
 */
package com.normelia.module_classes.audio;

import com.normelia.module_classes.model.AudioFile;
import com.normelia.module_im.uikit.common.media.audioplayer.Playable;

/**
 * 播放类型实体类
 *
 */
public class AudioPlayable implements Playable {

    private AudioFile audioFile;

    public AudioFile getAudioFile() {
        return audioFile;
    }

    public AudioPlayable(AudioFile audio) {
        this.audioFile = audio;
    }

    @Override
    public long getDuration() {
        return audioFile.getDuration();
    }

    @Override
    public String getPath() {
        return audioFile.getPath();
    }

    @Override
    public boolean isAudioEqual(Playable playable) {
        // Only another AudioPlayable can match, by AudioFile.isTheSame; null and other types give
        // false, since isInstance(null) is false.
        if (AudioPlayable.class.isInstance(playable)) {
            AudioFile audio = ((AudioPlayable) playable).getAudioFile();
            return audioFile.isTheSame(audio);
        } else {
            return false;
        }
    }
}
