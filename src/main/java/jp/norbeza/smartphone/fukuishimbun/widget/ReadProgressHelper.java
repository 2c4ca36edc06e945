/*
 * Compares "major-minor" version strings and records article reads, reporting the remaining count
 * in a single long Toast.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.widget.Toast;

import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

public class ReadProgressHelper {
    private static Toast currentToast;

    /**
     * Only the first two dash-separated integers count: "3-10" is newer than "3-2"; a null version
     * reads as 0-0, and a non-null one without a dash throws.
     */
    public static boolean isNewerVersion(String currentVer, String newVer) {
        return (getMajorPart(newVer) > getMajorPart(currentVer)) ||
                (getMajorPart(newVer) == getMajorPart(currentVer) && getMinorPart(newVer) > getMinorPart(currentVer));
    }

    public static int getMinorPart(String version) {
        int minorversion = 0;
        if (null != version) {
            String strs[] = version.split("-");
            minorversion = Integer.parseInt(strs[1]);
        }
        return minorversion;
    }

    public static int getMajorPart(String version) {
        int majorversion = 0;
        if (null != version) {
            String strs[] = version.split("-");
            majorversion = Integer.parseInt(strs[0]);
        }
        return majorversion;
    }

    public static void markReadAndNotify(int totalCountToday, int i, String tag, Context ctx) {
        AppPreferences.getInstance().setCount(tag, i + 1);
        // With totalCountToday 10 and i 3, a count of 4 is stored and 10-4-1 = 5 remaining
        // articles this month is shown.
        int leftCount = (totalCountToday - (i + 1) - 1);
        showToast(ctx, "今月は後" + leftCount + "本記事を読めます");
    }


    /**
     * Cancelling the previous Toast keeps rapid calls from queuing messages.
     */
    public static void showToast(Context context, String message) {
        if (null != currentToast) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        currentToast.show();
    }
}
