/*
 * Compares the installed app's version with the version scraped from its Google Play page and,
 * when the store version is higher, shows a dialog that sends the user to the store.
 * checkForUpdate records the activity and the installed versionName, then starts VersionFetchTask.
 * Its background step downloads the page with Jsoup and stores the found version in latestVersion,
 * and its UI-thread step turns both strings into integers and compares them. The listener hears
 * onUpdateRequired after the store is opened, or onUpdateNotRequired otherwise, so it must be set
 * before the task finishes.
 */
package jp.norbeza.smartphone.fukuishimbun.loader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.jsoup.Jsoup;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AppUpdateChecker {
    private Context context;
    private AppCompatActivity activity;
    private UpdateListener listener;

    private String currentVersion;
    private String latestVersion;

    public AppUpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns true when Integer.parseInt accepts the value; for any other input, including null,
     * the stack trace is printed and false is returned.
     */
    private boolean isNumeric(String value) {
        boolean result = false;

        try {
            Integer.parseInt(value);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so OK is the only way out. OK
     * tries the market: URI first and falls back to the web store page when no app handles it,
     * using the activity stored by checkForUpdate.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.NOTICE)).setMessage(this.context.getString(R.string.NOTICE_MSG_GOOGLEPLAY_VERSION_UP)).setPositiveButton("OK", null);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // getButton only returns the button after show(). Replacing its click listener here means
        // the dialog is closed by the dismiss call below, after the store has been launched.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));

                    e.printStackTrace();
                }

                dialog.dismiss();

                if (listener != null) {
                    listener.onUpdateRequired();
                }
            }
        });
    }

    /**
     * Must run before the dialog can open the store, since it stores the activity used there.
     * Returns null rather than this.
     */
    public AppUpdateChecker checkForUpdate(AppCompatActivity activity) {
        this.activity = activity;

        PackageManager packageManager = this.context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Read now, on the calling thread, so onPostExecute can compare against it later.
        currentVersion = packageInfo.versionName;

        new VersionFetchTask().execute();

        return null;
    }

    /**
     * Passes its result through the latestVersion field; the JSONObject it returns is always
     * empty.
     */
    private class VersionFetchTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** doInBackground ****");

            try {
                // 端末にインストールされているパッケージのパッケージ名を取得する
                String packageName = context.getPackageName();

                // The store page is looked up by the package name without its build suffix, so
                // com.sample.news.dev becomes com.sample.news.
                if(packageName.endsWith(".apricot")) {
                    packageName = context.getPackageName().substring(0, context.getPackageName().indexOf(".apricot"));
                } else if(packageName.endsWith(".dev")) {
                    packageName = context.getPackageName().substring(0, context.getPackageName().indexOf(".dev"));
                }

                // GooglePlayストアのURL + パッケージ名
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                // urlのサイトを取得
                Document doc = Jsoup.connect(url).get();

                DebugLog.debug(DebugLog.getCallerLocation(), "doc=[" + doc + "]");

                // ver.
                for (Element element : doc.select("div[class=hAyfc]")) {
                    try {
                        // Only blocks whose label reads Current Version are used, taking the text
                        // of the nested span. When an expected element is absent, first() gives
                        // null and the exception is swallowed so the loop moves on. A later match
                        // overwrites an earlier one.
                        if (element.select("div[class=BgcNfc]").first().text().equals("Current Version")) {
                            latestVersion = element.select("span[class=htlgb]").first().select("div").first().select("span[class=htlgb]").first().text();
                        }
                    } catch (Exception e) {
                        // 要素が見つからない場合は次へ
                    }
                }
                DebugLog.debug(DebugLog.getCallerLocation(), "mLatestVersion=[" + latestVersion + "]");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onPostExecute ****");

            try {
                // Null when the page could not be fetched or no block matched; control then falls
                // through to the onUpdateNotRequired call at the end.
                if (latestVersion != null) {
                    // Drops one trailing r or d, so 3.1.4r becomes 3.1.4.
                    String strLatest = latestVersion.substring(latestVersion.length() - 1);
                    if ("r".equals(strLatest) || "d".equals(strLatest)) {
                        latestVersion = latestVersion.substring(0, latestVersion.length() - 1);
                    }

                    String[] temp = latestVersion.split("\\.");
                    // Packs the first three parts into three-digit fields. 2.10.3 gives 002010003,
                    // that is 2010003, which beats 2.9.12 at 2009012, where a plain string
                    // comparison would not. Fewer than three parts or a non-number throws and ends
                    // in onUpdateNotRequired.
                    String versionStr = String.format("%03d%03d%03d", Integer.valueOf(temp[0]), Integer.valueOf(temp[1]), Integer.valueOf(temp[2]));
                    int latest = Integer.valueOf(versionStr);

                    temp = currentVersion.replaceAll("[rd]$", "").split("\\.");
                    versionStr = String.format("%03d%03d%03d", Integer.valueOf(temp[0]), Integer.valueOf(temp[1]), Integer.valueOf(temp[2]));
                    int current = Integer.valueOf(versionStr);
                    DebugLog.debug(DebugLog.getCallerLocation(), "latestVersion=[" + latest + "]");
                    DebugLog.debug(DebugLog.getCallerLocation(), "currentVersion=[" + current + "]");

                    // バージョン比較
                    if (latest > current) {
                        // アップデート必要
                        showUpdateDialog();
                    } else {
                        // アップデート不要
                        // 通常通り実行
                        if (listener != null) {
                            listener.onUpdateNotRequired();
                        }
                    }
                    // Returning here skips the fallback below, so the listener hears exactly one
                    // outcome.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 通常通り実行
            if (listener != null) {
                listener.onUpdateNotRequired();
            }

            super.onPostExecute(response);
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public interface UpdateListener {
        void onUpdateRequired();

        void onUpdateNotRequired();
    }
}
