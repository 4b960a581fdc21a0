/*
 * Declares a ViewModel with only the behavior it inherits from BaseViewModel.
 */
package com.normelia.module_classes.viewmodel

import com.normelia.module.common.base.BaseViewModel

class PublishScoresViewModel : BaseViewModel()
