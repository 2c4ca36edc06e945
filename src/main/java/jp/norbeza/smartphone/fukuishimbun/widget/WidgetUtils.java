/*
 * Static helpers: a coin flip, string parsing, a four-hour age check, a process-wide enabled flag,
 * and tables that map font type 1, 2 or 3 to text sizes and a font button id.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.co.kochinews.smartphone.R;

public class WidgetUtils {
    private static boolean enabled;

    /**
     * nextInt(100) yields 0 to 99, 50 of them even, so true comes up half the time.
     */
    public static boolean isRandomEven() {
        int num = new Random().nextInt(100);
        if (num % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String getEnvSuffix() {
        String suffix = "";
        // the comparison result is not used; the suffix is always empty
        "prod".equalsIgnoreCase(AppConstants.ENVIRONMENT_PROD);
        return suffix;
    }

    /**
     * Keeps everything after the first '=', so "a=b=c" gives "b=c"; without an '=' the result is
     * empty.
     */
    public static String getValueAfterEquals(String source) {
        // source = 日本語=日
        String value = "";
        if (source.contains("=")) {
            value = source.substring(source.indexOf("=") + 1);
        }
        return value;
    }

    /**
     * The delimiter is a regular expression, so "." or "|" must be escaped to split on it
     * literally.
     */
    public static String[] splitString(String source, String delimitter) {
        return source.split(delimitter);
    }

    /**
     * Null and non-numeric input both give 0, since Integer.parseInt throws NumberFormatException
     * for null.
     */
    public static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Together the three tests are true exactly when at least four hours have passed: 3h59m gives
     * false, 4h gives true, and 25h gives true through the day count. A future date gives false,
     * as does a null argument, whose exception is caught.
     */
    public static boolean isOlderThanFourHours(Date past) {
        try {
            Calendar cal = Calendar.getInstance();
            long milliseconds1 = past.getTime();
            long milliseconds2 = cal.getTime().getTime();
            long diff = milliseconds2 - milliseconds1;
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffYers = diff / (365L * 24 * 60 * 60 * 1000);
            long diffDays = diff / (24 * 60 * 60 * 1000) % 365;
            if (diffYers > 0 || (int) diffDays > 0 || (int) diffHours >= 4) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Null also gives false, as parseInt reports it with a NumberFormatException.
     */
    public static boolean isInteger(String s) {
        try
        {
            Integer.parseInt(s);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static void setEnabled(boolean val) {
        enabled = val;
    }

    public static String getEmptyString() {
        return "";
    }

    /**
     * Font type 1 is small and 3 is large; 2 and any other value fall to the middle size, as in
     * the tables below. For example, type 3 gives heading 20, sub 16, caption 14 and body 18.
     */
    public static int getHeadingTextSize(int fontType) {
        switch (fontType) {
            case 1:
                return 16;
            case 3:
                return 20;
            case 2:
            default:
                return 18;
        }
    }

    public static int getSubTextSize(int fontType) {
        switch (fontType) {
            case 1:
                return 13;
            case 3:
                return 16;
            case 2:
            default:
                return 14;
        }
    }

    public static int getFontButtonId(int fontType) {
        switch (fontType) {
            case 1:
                return R.id.fontBtnSmall;
            case 3:
                return R.id.fontBtnLarge;
            case 2:
            default:
                return R.id.fontBtnMiddle;
        }
    }

    public static int getCaptionTextSize(int fontType) {
        switch (fontType) {
            case 1:
                return 12;
            case 3:
                return 14;
            case 2:
            default:
                return 13;
        }
    }

    public static int getBodyTextSize(int fontType) {
        switch (fontType) {
            case 1:
                return 14;
            case 3:
                return 18;
            case 2:
            default:
                return 16;
        }
    }
}
