// Stand-in for Anko (org.jetbrains.anko), not served: only the members this app calls.
package org.jetbrains.anko

import android.widget.TextView

/** Sets the text colour (a colour or colour state list resource). */
fun TextView.setTextColorResource(colorId: Int) = setTextColor(context.getColorStateList(colorId))

/** Write-only: the resource id is not kept, so there is nothing to read back. */
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource has no getter")
    @JvmName("assignTextColorResource") set(colorId) = setTextColorResource(colorId)
