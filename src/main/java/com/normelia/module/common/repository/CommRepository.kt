package com.normelia.module.common.repository

import com.normelia.module.common.base.BaseRepository

/**
 * The repository shared by all modules; everything comes from BaseRepository.
 */
object CommRepository : BaseRepository()
