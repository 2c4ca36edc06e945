/*
 * Keeps a reading history in the file "history" under the directory "function", as comma-separated
 * entries of the form "newsId;yyyy-MM-dd HH:mm:ss". addNewsId reads the whole file, appends one
 * entry and writes it all back. checkHistoryInit loads the file into a static array shared by all
 * instances, which checkNewsId searches. Ids added after the last checkHistoryInit are not found
 * until it runs again. readUserHistory turns the file into a JSON-shaped string keyed by the user
 * id from UserDao.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;

public class History {
    private final static String sTAG = "History";
    private final static String mFunctionDir = "function";
    private final static String mFileName = "history";
    /**
     * Static, so every History instance and the static checkNewsId share it. It stays null until
     * checkHistoryInit reads a non-empty file.
     */
    private static String[] maryHistoryData = null;
    private FileStorage mFileUtils = null;


    public History(final Context context) {
        mFileUtils = new FileStorage(context);
    }

    /**
     * Matches the part before ';' exactly. Entries without ';' are skipped, and a null or empty
     * array gives false.
     */
    public static boolean checkNewsId(final String strNewsId) {
        if (maryHistoryData == null) {
            return false;
        }
        if (maryHistoryData.length == 0) {
            return false;
        }
        for (int i = 0; i < maryHistoryData.length; i++) {
            String[] saHistory = maryHistoryData[i].split(";");
            if (saHistory.length > 1) {
                if (strNewsId.compareTo(saHistory[0]) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Formats the current time in the device's default time zone, in the same pattern stored in
     * each entry.
     */
    public static String getFormatCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Does not reset the loaded array, so checkNewsId still finds the old ids until
     * checkHistoryInit runs.
     */
    public void DeleteHistory() {
        File file = mFileUtils.getOrCreateFileInDir(mFunctionDir, mFileName);
        if (file.exists()) {
            file.delete();
        }
        return;
    }

    /**
     * Empty ids are ignored. Ids already present are appended again rather than deduplicated. For
     * example, a file holding "12;T1" becomes "12;T1,34;T2" after adding 34.
     */
    public void addNewsId(final String strNewsId) {
        byte[] byFileData = null;
        String strTmp = null;

        if (strNewsId.length() == 0) {
            return;
        }
        File file = mFileUtils.getOrCreateFileInDir(mFunctionDir, mFileName);
        strTmp = new String("");
        if (file.exists() == true) {
            byFileData = mFileUtils.readFileBytes(mFunctionDir + "/" + mFileName);
            if (byFileData == null) {
                DebugLog.error(sTAG, String.format("addNewsId: readByte Error Path=%s", mFunctionDir + "/" + mFileName));
                return;
            }
            strTmp = new String(byFileData);
            // A comma is added only when the file already has content, so the first entry has no
            // leading separator.
            if (strTmp.length() > 0) {
                strTmp += ",";
            }
        }
        strTmp += strNewsId;
        strTmp += ";";
        strTmp += getFormatCurrentTime();
        mFileUtils.writeBytes(strTmp.getBytes(), mFunctionDir + "/" + mFileName);
        return;
    }

    public void checkHistoryInit() {
        byte[] byFileData = null;
        String strTmp = null;

        // Cleared first so that a missing, unreadable or empty file leaves no stale entries for
        // checkNewsId.
        maryHistoryData = null;
        File file = mFileUtils.getOrCreateFileInDir(mFunctionDir, mFileName);
        if (file.exists() == false) {
            //ファイルなし
            return;
        }
        byFileData = mFileUtils.readFileBytes(mFunctionDir + "/" + mFileName);
        if (byFileData == null) {
            DebugLog.error(sTAG, String.format("addNewsId: readByte Error Path=%s", mFunctionDir + "/" + mFileName));
            return;
        }
        if (byFileData.length == 0) {
            //サイズゼロ
            return;
        }
        strTmp = new String(byFileData);
        maryHistoryData = strTmp.split(",");
    }

    /**
     * Returns null when the file is missing, unreadable, empty or holds only commas. For user u
     * and the file "12;T1,34;T2", it gives {"u": { "12": {  "access_date": "T1"},"34": {
     * "access_date": "T2"} } }.
     */
    public String readUserHistory() {
        byte[] byFileData = null;
        String strTmp = null;
        String strAccessDate = null;
        int i;
        UserDao dao = UserDao.getInstance();
        String strUserId = dao.getUserId();


        File file = mFileUtils.getOrCreateFileInDir(mFunctionDir, mFileName);
        if (file.exists() == false) {
            //ファイルなし
            return null;
        }
        byFileData = mFileUtils.readFileBytes(mFunctionDir + "/" + mFileName);
        if (byFileData == null) {
            DebugLog.error(sTAG, String.format("addNewsId: readByte Error Path=%s", mFunctionDir + "/" + mFileName));
            return null;
        }
        if (byFileData.length == 0) {
            //サイズゼロ
            return null;
        }
        strTmp = new String(byFileData);

        String[] saTmp = strTmp.split(",");
        // split drops trailing empty strings, so a file containing just "," yields a zero-length
        // array here.
        if (saTmp.length == 0) {
            return null;
        }

        // Entries are "newsId;accessDate", joined with ","
        strTmp = new String("");
        for (i = 0; i < saTmp.length; i++) {
            if (i > 0) strTmp += ",";
            String strP1 =  new String("");
            String[] saHistory = saTmp[i].split(";");
            // An entry without ';' adds an empty string, leaving two commas next to each other in
            // the output. '/' in the date is turned into '-'.
            if (saHistory.length > 1) {
                strAccessDate = saHistory[1].replace("/", "-");
                strP1 = String.format("\"%s\": {  \"access_date\": \"%s\"}",
                    saHistory[0],
                    strAccessDate);
            }
            strTmp += strP1;
        }
        strTmp = String.format("{\"%s\": { %s } }", strUserId, strTmp);

        return strTmp;
    }
}
