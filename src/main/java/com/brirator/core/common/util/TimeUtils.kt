package com.brirator.core.common.util

import java.util.TimeZone

object TimeUtils {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Calendar days, in the device's time zone, from the day of start to the day of end.
     */
    fun daysBetween(start: Long, end: Long): Int = (localDay(end) - localDay(start)).toInt()

    private fun localDay(time: Long): Long = Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DAY_MILLIS)
}
