/*
 * An empty view model that adds nothing to BaseViewModel.
 */
package com.normelia.module_classes.viewmodel

import com.normelia.module.common.base.BaseViewModel

class ContactViewModel : BaseViewModel()
