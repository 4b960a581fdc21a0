package com.normelia.module.common.widget.datepick.bean;

/**
 * What a DatePickDialog asks for.
 */
public enum DateType {
    /** Year, month, day and the half day (上午/下午). */
    TYPE_YMDT,
    /** Year, month, day, hour and minute. */
    TYPE_YMDHM
}
