/*
 * Sends Google Analytics hits through the tracker held by BaseApp and reports screens to Firebase
 * Analytics. Screen enter and exit go out as events whose category, action and label strings come
 * from string resources chosen by the three enums. Screen views set the tracker's screen name,
 * send a view hit, and then give the same name to Firebase as the current screen. Each enum turns
 * its constants into resource strings, so every call needs a Context that can read this app's
 * resources.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.co.kochinews.smartphone.R;

public class AnalyticsTracker {

    public static void sendEnterScreenEvent(Context context, ScreenName screenName) {

        // The category, action and label strings are looked up from resources on each call, so a
        // change of app language shows up in later events.
        BaseApp.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.Screen.getCategoryName(context))
                .setAction(ScreenAction.EnterScreen.getActionName(context))
                .setLabel(screenName.getScreenName(context))
                .build());
    }

    public static void sendExitScreenEvent(Context context, ScreenName screenName) {

        BaseApp.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.Screen.getCategoryName(context))
                .setAction(ScreenAction.ExitScreen.getActionName(context))
                .setLabel(screenName.getScreenName(context))
                .build());
    }

    /**
     * context must be an Activity, because it is cast for Firebase below. Any other Context throws
     * ClassCastException after the Analytics hit has already been sent.
     */
    public static void sendScreenView(Context context, String screenName) {

        Tracker tracker = BaseApp.getInstance().getTracker();

        // The name set on the tracker stays there, so later hits sent through the same tracker
        // carry this screen too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The same string is passed as both the screen name and the screen class override.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen((Activity) context, screenName, screenName);
    }

    /**
     * Works like sendScreenView, but the name is first read from the enum's resource, and the same
     * Activity cast applies.
     */
    public static void sendScreenViewFor(Context context, ScreenName screenName) {

        Tracker tracker = BaseApp.getInstance().getTracker();
        String screen = screenName.getScreenName(context);

        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setCurrentScreen((Activity) context, screen, screen);
    }

    public enum ScreenName {
        Category,
        Process,
        DetailNews,

        Setting,
        Information,
        Menu;

        /**
         * Every constant has its own case, so the default branch is never reached.
         */
        public String getScreenName(Context context) {
            switch (this) {
                case Category:
                    return context.getString(R.string.ga_category_news);
                case Process:
                    return context.getString(R.string.ga_process);
                case DetailNews:
                    return context.getString(R.string.ga_details_news);
                case Setting:
                    return context.getString(R.string.ga_setting);
                case Information:
                    return context.getString(R.string.ga_information_screeen);
                case Menu:
                    return context.getString(R.string.ga_menu);
                default:
                    return null;
            }
        }
    }

    public enum ScreenAction {
        EnterScreen,
        ExitScreen,
        Select,
        Click;

        /**
         * Select has no case and returns null.
         */
        public String getActionName(Context context) {
            switch (this) {
                case EnterScreen:
                    return context.getString(R.string.ga_screen_start);
                case ExitScreen:
                    return context.getString(R.string.ga_screen_stop);
                case Click:
                    return context.getString(R.string.ga_click);
                default:
                    return null;
            }
        }
    }

    public enum EventCategory {
        Screen,
        UserEvent,
        ApiRequest,
        AppEvent,
        Exception;

        /**
         * AppEvent has no case and falls to default, which gives the app-event category string.
         * Any other constant without a case does the same.
         */
        public String getCategoryName(Context context) {
            switch (this) {
                case Screen:
                    return context.getString(R.string.ga_category_screen);
                case UserEvent:
                    return context.getString(R.string.ga_category_user_event);
                case Exception:
                    return context.getString(R.string.ga_category_exception);
                case ApiRequest:
                    return context.getString(R.string.ga_api_request);
                default:
                    return context.getString(R.string.ga_category_app_event);
            }
        }
    }

}
