/*
 * Implements IClassProvider with an empty init, and a stopAudio call that forwards to the
 * AudioControl instance obtained with the application instance.
 */
package com.normelia.module_classes.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.provider.IClassProvider
import com.normelia.module_classes.audio.AudioControl

/**
 * Callers fetch this provider through ARouter by this path.
 */
@Route(path = "/class/AudioStop")
class ClassProvider : IClassProvider {
    override fun init(context: Context?) {
    }

    override fun stopAudio() {
     //停止播放音频
        AudioControl
            .getInstance(BaseApplication.sInstance).stopAudio()
    }
}
