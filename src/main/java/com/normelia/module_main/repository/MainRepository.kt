/*
 * Singleton repository for the main module, with no members beyond those of BaseRepository.
 */
package com.normelia.module_main.repository

import com.normelia.module.common.base.BaseRepository

object MainRepository : BaseRepository() {

}
