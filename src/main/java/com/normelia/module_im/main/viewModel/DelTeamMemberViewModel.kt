/*
 * An empty view model that adds nothing to BaseViewModel.
 */
package com.normelia.module_im.main.viewModel

import com.normelia.module.common.base.BaseViewModel

class DelTeamMemberViewModel : BaseViewModel()
