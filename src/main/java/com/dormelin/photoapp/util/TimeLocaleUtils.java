/*
 * Turns timestamps and calendar fields into localized text: a relative time-ago phrase and a month
 * name.
 */
package com.dormelin.photoapp.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class TimeLocaleUtils {
	
    public static String getLocalizedTimeAgo(long commentDateMillis, Context ctx) {
        String timeAgo = null;

        long dateTimeInMillis = System.currentTimeMillis();
        // Times in the future and values of zero or below give null instead of a relative span.
        if (commentDateMillis <= dateTimeInMillis && commentDateMillis > 0) {
            timeAgo = DateUtils.getRelativeTimeSpanString(ctx,
                    commentDateMillis, true).toString();
        }

        return timeAgo;
    }

    public static String getLocalizedStringMonth(Locale mLocale, int year, int month,
            int day) {

        Calendar mCalendar = Calendar.getInstance();
        // month is zero-based; the lenient calendar rolls an overflowing day forward, so month 1
        // with day 31 names the third month.
        mCalendar.set(year, month, day);
        return mCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, mLocale);

    }
}
