package com.normelia.module.common.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

//应用的Glide模块，用于生成Glide API
@GlideModule
class CommGlideModule : AppGlideModule()
