package com.normelia.module.common.viewModel

import com.normelia.module.common.base.BaseViewModel

/**
 * Keeps the preview's current page across a re-created view (rotation while a video plays).
 */
class PreviewViewModel : BaseViewModel() {
    var position: Int? = null
}
