/*
 * Checks strictly whether a string is a date in a given SimpleDateFormat pattern, with no
 * characters left over.
 */
package com.valmezo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class JudgeDate {

    public static boolean isDate(String strDate, String pattern) {
        if (isNull(strDate))
            return false;

        // An invalid pattern throws IllegalArgumentException here, outside the try, so it reaches
        // the caller.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over; comparing the parse index with the length rejects trailing text.
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            if (df.parse(strDate, pos) == null || pos.getIndex() != strDate.length())
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isNull(String str) {
        return str == null;
    }
}
