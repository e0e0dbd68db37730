package com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Input checks of the register and bind screens.
 */
public class Regex {

    /**
     * A device IMEI: exactly 15 digits.
     */
    public static boolean checkImei(String szImei) {
        return szImei != null && szImei.matches("\\d{15}");
    }

    /**
     * A device key (activation code): exactly 6 letters or digits.
     */
    public static boolean checkActivateCode(String szCode) {
        return szCode != null && szCode.matches("[0-9a-zA-Z]{6}");
    }

    /**
     * True when the text is not empty and holds digits only.
     */
    public static boolean checkDigit(String sz) {
        return sz != null && sz.matches("\\d+");
    }

    /**
     * A real past date written yyyy-MM-dd, as the date picker fills it in.
     */
    public static boolean checkBirthday(String szDate) {
        if (szDate == null || !szDate.matches("\\d{4}-\\d{2}-\\d{2}"))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setLenient(false);
        try {
            Date date = format.parse(szDate);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
