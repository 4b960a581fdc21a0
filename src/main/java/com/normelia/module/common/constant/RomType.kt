/*
 * Defines integer codes for phone ROM vendors as a source-only IntDef, with Other set apart at 99.
 */
package com.normelia.module.common.constant

import androidx.annotation.IntDef

@IntDef(RomType.Huawei, RomType.Xiaomi, RomType.Meizu, RomType.Other)
@Retention(AnnotationRetention.SOURCE)
annotation class RomType {
    companion object {
        const val Huawei = 1
        const val Xiaomi = 2
        const val Meizu = 3
        const val Other = 99
    }
}
