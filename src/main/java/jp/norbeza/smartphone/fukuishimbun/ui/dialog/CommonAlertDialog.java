/*
 * Builds a configurable alert dialog from the fragment's argument Bundle: an optional title, a
 * plain or styled message, and buttons whose labels come from argument keys. Callers create it
 * through newInstance, may register a ResultListener, and then show it. A button press reports
 * back with the fragment tag and the nested "params" Bundle, and then dismisses the dialog.
 * onCreateDialog builds on the Activity captured in onAttach, so the fragment must be attached to
 * an Activity before the dialog is created.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class CommonAlertDialog extends AppCompatDialogFragment {
    public Activity activity;
    private ResultListener listener;

    private static final String TAG = "CommonAlertDialog.java";
    /**
     * The Bundle becomes the fragment arguments, so it survives fragment recreation and is where
     * onCreateDialog reads every key. It must not be null, because onCreateDialog calls methods on
     * it without a check.
     */
    public static CommonAlertDialog newInstance(Bundle bundle) {
        CommonAlertDialog frament = new CommonAlertDialog();
        frament.setArguments(bundle);
        return frament;
    }
    /**
     * tag is the tag the fragment was shown with, and parameter is the "params" sub-bundle, which
     * is null when that key is absent. button is the DialogInterface constant of the pressed
     * button, so the receiver can tell the positive and negative buttons apart.
     */
    public interface ResultListener {
        void onDialogClicked(String tag, Bundle parameter, int button);
        void onDialogCancelled(String tag, Bundle parameter);
    }
    /**
     * Swaps a null listener for a no-op one, so later callbacks can be invoked without checking
     * for null.
     */
    public void ensureListener() {
        // Stub class to avoid null checks when no listener is set.
        if (listener == null) {
            listener = new ResultListener() {
                @Override
                public void onDialogClicked(String tag, Bundle bundle, int button) {
                }
                @Override
                public void onDialogCancelled(String tag, Bundle bundle) {
                }
            };
        }
    }
    /**
     * Passing null still leaves a usable no-op listener, because ensureListener runs afterwards.
     * The listener is kept only in this field and not in the arguments, so a recreated fragment
     * has none until it is set again.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
        ensureListener();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onAttach ****");
        super.onAttach(context);
        // Only an Activity context is kept. onCreateDialog hands this field to
        // AlertDialog.Builder.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        DebugLog.debug(TAG,"onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.debug(TAG,"onDismiss");
        super.onDismiss(dialog);
    }

    @NonNull
    public Dialog onCreateDialog(final Bundle bundle) {
        // Reports the press together with its button id, then dismisses. If the callback throws,
        // the exception is printed and dismiss is skipped, so the dialog stays open.
        OnClickListener okListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (listener != null) {
                        listener.onDialogClicked(getTag(), getArguments().getBundle("params"), which);
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Reports a cancellation, which carries no button id, and then dismisses. A throwing
        // callback likewise skips the dismiss.
        OnClickListener cancelListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (listener != null) {
                        listener.onDialogCancelled(getTag(), getArguments().getBundle("params"));
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        OnClickListener neutalListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (listener != null) {
                        listener.onDialogCancelled(getTag(), getArguments().getBundle("params"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        OnClickListener multiListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (listener != null) {
                        listener.onDialogCancelled(getTag(), getArguments().getBundle("params"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        Bundle arguments = getArguments();

        // getString returns null for a missing key, so absent values are logged as "null".
        DebugLog.debug(DebugLog.getCallerLocation(), "title=[" + arguments.getString("title") + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "message=[" + arguments.getString("message") + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "ok_button_text=[" + arguments.getString("ok_button_text") + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "cancel_button_text=[" + arguments.getString("cancel_button_text") + "]");

        // Each element is added only when its key is present. Without "title", the dialog has no
        // title bar text.
        if (arguments.containsKey("title")) {
            /* アラートダイアログのタイトルを設定します */
            builder.setTitle(arguments.getString("title"));
        }
        // "message" wins over "spannable_message". The latter is read as a CharSequence, so styled
        // (Spannable) text keeps its spans, and "" is used if the value is null.
        if (arguments.containsKey("message")) {
            /* アラートダイアログのメッセージを設定します */
            builder.setMessage(arguments.getString("message"));
        } else if (arguments.containsKey("spannable_message")) {
            /* アラートダイアログのメッセージを設定します */
            builder.setMessage(arguments.getCharSequence("spannable_message", ""));
        }

        /* アラートダイアログのボタンを設定します */
        if (arguments.containsKey("ok_button_text")) {
            builder.setPositiveButton(arguments.getString("ok_button_text"), okListener);
        }
        if (arguments.containsKey("cancel_button_text")) {
            builder.setNegativeButton(arguments.getString("cancel_button_text"), cancelListener);
        }
        // The builder holds only one negative button, so "retry_button_text" replaces any cancel
        // button set just above. Because it uses okListener, a retry press arrives as
        // onDialogClicked with which = BUTTON_NEGATIVE.
        if (arguments.containsKey("retry_button_text")) {
            builder.setNegativeButton(arguments.getString("retry_button_text"), okListener);
        }
        // This also replaces any ok button and reports through cancelListener. For example,
        // {ok_button_text:"OK", close_app_button:"終了"} shows a single positive button labelled
        // "終了" that calls onDialogCancelled.
        if (arguments.containsKey("close_app_button")) {
            builder.setPositiveButton(arguments.getString("close_app_button"), cancelListener);
        }
        return builder.create();
    }
}
