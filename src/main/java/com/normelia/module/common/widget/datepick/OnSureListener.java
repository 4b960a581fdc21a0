package com.normelia.module.common.widget.datepick;

import java.util.Date;

/**
 * Called when the user confirms the picked date.
 */
public interface OnSureListener {
    /**
     * @param dateStr the half day (上午/下午) for DateType.TYPE_YMDT, else the date in the dialog's
     *                message format
     */
    void onSure(Date date, String dateStr);
}
