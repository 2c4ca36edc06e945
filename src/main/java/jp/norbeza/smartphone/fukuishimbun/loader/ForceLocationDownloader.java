/*
 * Fetches location data over the network and, once the request set completes, passes the stored
 * location string to FlashNewsNotifier under the code RD. download uses the application instance
 * as its context and does nothing when the connection type is 0. Otherwise it builds a
 * MultiHttpRequest with this object as result, progress and completion listener, queues the
 * location request with a LocationParser and runs it. The success, error, cancellation and
 * progress callbacks only log.
 */
package jp.norbeza.smartphone.fukuishimbun.loader;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.Network.HttpRequestHelper;
import jp.norbeza.smartphone.fukuishimbun.Network.MultiHttpRequest;
import jp.norbeza.smartphone.fukuishimbun.Network.BaseHttpTask;
import jp.norbeza.smartphone.fukuishimbun.library.FlashNewsNotifier;
import jp.norbeza.smartphone.fukuishimbun.parser.LocationParser;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;

public class ForceLocationDownloader implements
        MultiHttpRequest.ResultListener,
        MultiHttpRequest.ProgressListener,
        MultiHttpRequest.CompletionListener {

    private static final String TAG = "ForceLocationDownloader";

    private MultiHttpRequest downloader;
    private Context context;

    /**
     * Empty until setLocation is called; onCompleted sends whatever value is held at that time.
     */
    private String location = "";

    @Override
    public void onProgress(int progress, BaseHttpTask task) {
        DebugLog.debug(TAG, "onProgressUpdate");
    }

    @Override
    public void onCancelled(Exception e, MultiHttpRequest task) {
        DebugLog.debug(TAG, "onCancelled");
    }

    @Override
    public void onCompleted(MultiHttpRequest task) {
        // Relies on the context assigned in download, which runs before any request can complete.
        FlashNewsNotifier notifier = new FlashNewsNotifier(context);
        notifier.send("RD", getLocation());

        DebugLog.debug(TAG, "onParserCompleted");
    }

    @Override
    public void onError(Exception e, MultiHttpRequest task) {
        DebugLog.debug(TAG, "onError");
    }

    @Override
    public void onSuccess(Object object, MultiHttpRequest task) {
        DebugLog.debug(TAG, "onSuccess");
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void download() {
        context = BaseApp.getInstance();

        int conn = NetworkTypeDetector.getConnectionType(context, Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE);

        // 0: 未接続
        if (conn != 0) {
            // A fresh request is built when there is none yet or the previous one was not
            // cancelled; after a cancellation, later calls start nothing.
            if (downloader == null || !downloader.isCancelled()) {
                downloader = new MultiHttpRequest();

                LocationParser parser = new LocationParser(downloader);

                downloader.setResultListener(this);
                downloader.setProgressListener(this);
                downloader.setCompletionListener(this);

                // A failure while queuing is only printed, and executeAll still runs on whatever
                // was queued.
                try {
                    HttpRequestHelper.requestLocation(downloader, context, parser);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                downloader.executeAll();
            }
        }
    }
}
