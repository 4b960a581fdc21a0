/*
 * Input-panel card action with its icon and label set; clicking it does nothing.
 */
package com.normelia.module_im.session.action

import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.session.actions.BaseAction

/**
 *  暂未实现
 */
class CardAction : BaseAction(R.mipmap.im_session_card, R.string.input_panel_card) {

    override fun onClick() {
    }

}
