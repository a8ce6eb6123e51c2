package it.zenvolio.library.core;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SynDateUtilities {

    /**
     * Formats a unix timestamp (in seconds) as a GMT date string
     *
     * @param pTimeStamp, @pDateFormat
     */
    public static String getDateStringByTimeStamp(String pTimeStamp, String pDateFormat) {
        String formattedDate = "";
        // Null or empty input yields an empty string; a non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(pTimeStamp)) {
            // Input is in seconds; multiplying by 1000 gives the milliseconds Date expects, e.g.
            // "1" becomes 1000 ms past the epoch in GMT.
            Date timeStamp = new Date(Long.parseLong(pTimeStamp) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            formattedDate = sdf.format(timeStamp);
        }
        return formattedDate;
    }




    /**
     * Construct Date from String Date by pDateFormat
     *
     * @param pDate, @pDateFormat
     */
    public static Date convertStringToDate(String pDate, String pDateFormat) {
        Date dateOut = null;
        // Any parse failure, bad pattern or null input is swallowed and returns null.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pDateFormat);
            dateOut = formatter.parse(pDate);

        } catch (Exception e) {
        }
        return dateOut;
    }


    /**
     * Construct String Date from Date by pDateFormat
     *
     * @param pDate, @pDateFormat
     */
    public static String convertDateToString(Date pDate, String pDateFormat) {
        String dateOut = null;
        // A null date or bad pattern is swallowed and returns null instead of throwing.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pDateFormat);
            dateOut = formatter.format(pDate);
        } catch (Exception e) {
        }
        return dateOut;
    }
}
