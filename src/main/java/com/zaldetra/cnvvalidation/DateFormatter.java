/*
 * Holds preset SimpleDateFormat objects for the date and time layouts used when reading and
 * writing job times. Each DateFormatter instance creates its own set. SimpleDateFormat keeps
 * mutable state, so one instance should not be shared between threads.
 */
package com.zaldetra.cnvvalidation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

class DateFormatter {
    public final SimpleDateFormat dateAndTimeFormatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final SimpleDateFormat dateFormatyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    public final SimpleDateFormat dateFormatyyMMdd = new SimpleDateFormat("yy/MM/dd");
    public final SimpleDateFormat dateFormatMMddyyyy = new SimpleDateFormat("MM/dd/yyyy");
    public final DateFormat dateFormatMMddyy = new SimpleDateFormat("MM/dd/yy");
    /**
     * DDD is the day of the year, so "24032" parses as 2024, day 32, which is 1 February.
     */
    public final SimpleDateFormat dateFormatyyDDD = new SimpleDateFormat("yyDDD");
    /**
     * English locale, so MMM is read and written as an English month abbreviation such as "Jan"
     * whatever the default locale.
     */
    public final SimpleDateFormat dateFormatyyyyddMMM = new SimpleDateFormat("yyyyddMMM", Locale.ENGLISH);
    public final SimpleDateFormat timeFormatWithSec = new SimpleDateFormat("HH:mm:ss");
    public final SimpleDateFormat timeFormatNoSec = new SimpleDateFormat("HH:mm");
    public final SimpleDateFormat dateFormatMMddyyyyHHmm = new SimpleDateFormat("MM/dd/yyyy HH:mm");
}
