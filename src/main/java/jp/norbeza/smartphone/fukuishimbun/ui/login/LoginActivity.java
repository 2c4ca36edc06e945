/*
 * Shows the login form, saves what the user enters to AppPreferences and hands the credentials to
 * LoginPresenter, which reports back through the View2 callbacks. onCreate finds the views and
 * pre-fills saved values. A click on the login button runs doLogin, which checks the network and
 * empty fields, locks the inputs behind the progress overlay and starts presenter.login. The
 * presenter's callbacks then update the status line or show error and retry dialogs. On success,
 * onAdServiceReady stores the ad service and moves on to the main screen. Most callbacks post
 * their view changes with runOnUiThread.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

/**
 * Acts as the click listener for the views wired in onCreate and as the View2 that the presenter
 * calls back.
 */
public class LoginActivity extends BaseActivity<LoginPresenter>
        implements View.OnClickListener, LoginContract.View2 {

    /**
     * Assigned from the switch in doLogin; the local variable of the same name in onCreate does
     * not touch this field.
     */
    private boolean autoLogin = false;
    /**
     * Overlay shown while a login runs; it starts GONE in onCreate and the error paths hide it
     * again.
     */
    private ConstraintLayout progressView = null;
    private ProgressBar progressBar = null;
    /**
     * Status line driven by showStatus; onDataMigrated compares its current text to decide whether
     * to clear it.
     */
    private TextView statusText = null;

    private EditText emailInput = null;
    private EditText passwordInput = null;

    private Switch autoLoginSwitch = null;
    private View loginButton = null;
    /**
     * Looked up only when AppBuildConfig.REMOTE_CONFIG_ENABLED is true, so every use of it sits
     * behind the same flag.
     */
    private Button backButton = null;
    private Button signUpButton;

    private TextView passwordForgetText;
    private TextInputLayout emailLayout = null;
    private TextInputLayout passwordLayout = null;

    /**
     * Holds this activity, assigned in onCreate and used by openPasswordReset to start the
     * browser.
     */
    private BaseActivity activity;

    @Override
    public void onAdServiceReady(InAppAdService service) {
        // This is the last step of a successful login. The service is stored app-wide and may be
        // null when no ad service was loaded. The status line is cleared on the UI thread, while
        // openMainScreen runs at once on the caller's thread.
        BaseApp.getInstance().setAdService(service);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusText != null) {
                    statusText.setText("");
                }
            }
        });
        openMainScreen();
    }

    @Override
    public void showStatus(int statusResId) {
        // Takes a string resource id and sets it on the UI thread, so the presenter can call this
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusText != null) {
                    statusText.setText(statusResId);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        // Creates the presenter with this activity as its Context; doLogin relies on it existing
        // before presenter.login is called.
        presenter = new LoginPresenter(this);
    }

    @Override
    protected void setLoading(boolean isLoading) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLoginFailed() {
        // Only the saved password is cleared, so the username still pre-fills next time. The login
        // error dialog then also hides the overlay and re-enables input.
        AppPreferences.getInstance().setLoginPassword("");

        showLoginError(BaseApp.getInstance().getLocalizedText(R.string.ERROR_LOGIN),BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_LOGIN));
    }

    @Override
    public void onDataMigrating() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the overlay view has not been found yet; otherwise it shows the
                // overlay with the migrating text.
                if (progressView != null) {
                    if (statusText != null) {
                        statusText.setText(R.string.DATA_MIGRATING);
                    }
                    progressView.setVisibility(View.VISIBLE);
                    if (statusText != null) statusText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDataMigrated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the status only while it still reads the migrating text, so any other
                // status set in the meantime stays in place.
                if (progressView != null && statusText != null &&
                        statusText.getText().toString().equals(getString(R.string.DATA_MIGRATING))) {
                    statusText.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onClick ****");
        // Dispatches by view id: btn_login runs the whole doLogin path, btn_back closes the
        // screen, and the other two ids open web pages through ACTION_VIEW.
        switch (v.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_password_forget:
                openPasswordReset();
                break;
            case R.id.txt_sign_up_passport:
                Uri uri = Uri.parse("https://newspaper.example/auth/preregistration");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreate ****");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;

        this.progressView = findViewById(R.id.progress_view);
        // Stays hidden until doLogin or onDataMigrating shows it.
        this.progressView.setVisibility(View.GONE);

        this.progressBar = findViewById(R.id.progress_bar);
        this.statusText = findViewById(R.id.tv_status);
        this.statusText.setVisibility(View.VISIBLE);

        // On API 19 and lower, the indeterminate drawable is wrapped, tinted with colorPrimaryDark
        // and unwrapped back onto the bar.
        if (Build.VERSION.SDK_INT <= 19) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorPrimaryDark));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        }

        // Keeps the keyboard closed when the screen opens and resizes the layout when the keyboard
        // does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Each creation of this screen resets the stored registration value to 0.
        AppPreferences.getInstance().setGcmRegistered(0);

        this.emailInput = this.findViewById(R.id.input_email);
        this.passwordInput = this.findViewById(R.id.input_password);
        this.autoLoginSwitch = this.findViewById(R.id.toggleSwitch);

        String username = AppPreferences.getInstance().getLoginUsername();
        String password = AppPreferences.getInstance().getLoginPassword();
        // Used only to set the switch; the autoLogin field is assigned later, in doLogin.
        boolean autoLogin = AppPreferences.getInstance().isLoginAutoLogin();
        // Any exception while pre-filling or wiring is printed and the remaining steps are
        // skipped. For example, a failure at the switch leaves the login button without a
        // listener.
        try {
            // An empty saved username or password leaves the field as the layout defines it.
            if (!"".equals(username) && emailInput != null) {
                emailInput.setText(username);
            }
            if (!"".equals(password) && passwordInput != null) {
                passwordInput.setText(password);
            }
            DebugLog.debug(DebugLog.getCallerLocation(), "mAutoLogin=[" + autoLogin + "]");
            this.autoLoginSwitch.setChecked(autoLogin);

            this.loginButton = findViewById(R.id.btn_login);
            loginButton.setOnClickListener(this);
            loginButton.invalidate();

            // The build flag decides which of the two gets a click listener: the back button or
            // the password-forget link.
            if (AppBuildConfig.REMOTE_CONFIG_ENABLED) {
                this.backButton = this.findViewById(R.id.btn_back);
                this.backButton.setOnClickListener(this);

            } else {
                TextView forgetButton = this.findViewById(R.id.btn_password_forget);
                forgetButton.setOnClickListener(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the overlay but leaves the inputs disabled; the retry dialog's message
                // depends on whether the user is a free user.
                progressView.setVisibility(View.GONE);
                String errorMessage;
                if (User.getInstance(BaseApp.getInstance()).isFreeUser()) {
                    errorMessage = getResources().getString(R.string.ERROR_MSG_DOWNLOAD_FAILD_FREE);
                } else {
                    errorMessage = getResources().getString(R.string.ERROR_MSG_DOWNLOAD_FAILD);
                }

                showRetryDialog(
                        getResources().getString(R.string.ERROR), errorMessage,
                        new CommonAlertDialog.ResultListener() {
                    @Override
                    public void onDialogCancelled(String tag, Bundle args) {
                        // Cancelling finishes the screen and then ends the whole process with exit
                        // code 0.
                        finish();
                        System.exit(0);
                    }

                    @Override
                    public void onDialogClicked(String tag, Bundle args, int which) {
                        // Retry re-reads the fields and runs the full login again, including the
                        // network and empty-field checks.
                        doLogin();
                    }
                });
            }
        });
    }

    // ProgressViewを非表示にして入力を有効に戻す
    public void hideProgress() {
        // INVISIBLE keeps the overlay's space in the layout, unlike the GONE used by the error
        // paths.
        progressView.setVisibility(View.INVISIBLE);
        setInputEnabled(Boolean.TRUE);
    }

    // -----------------------------------------------------------------------------------------
    // Privates
    // -----------------------------------------------------------------------------------------
    private void showLoginError(String title, String message) {
        // The dialog gets no result listener. The overlay and inputs are reset as soon as it is
        // shown, not when it is dismissed.
        showInfoDialog(title, message, null);

        progressView.setVisibility(View.GONE);
        setInputEnabled(Boolean.TRUE);
    }

    private void setInputEnabled(Boolean enable) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** changeClickEnable ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "flag=[" + enable + "]");
        emailInput.setFocusable(enable);
        emailInput.setEnabled(enable);
        // setFocusable(false) also turns off focusable-in-touch-mode, and setFocusable(true) does
        // not turn it back on, so it is restored here explicitly when enabling.
        if (enable) {
            emailInput.setFocusableInTouchMode(true);
        }
        passwordInput.setFocusable(enable);
        passwordInput.setEnabled(enable);
        if (enable) {
            passwordInput.setFocusableInTouchMode(true);
        }
        autoLoginSwitch.setEnabled(enable);
        loginButton.setEnabled(enable);
        // onCreate finds backButton only when this flag is set, so the same check guards it here.
        if (AppBuildConfig.REMOTE_CONFIG_ENABLED) {
            backButton.setEnabled(enable);
        }
    }

    private void doLogin() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** doLogin ****");
        int networkType = NetworkTypeDetector.getConnectionType(this, Context.CONNECTIVITY_SERVICE, "phone");
        // A connection type of 0 takes the no-network branch at the end, which shows an error
        // dialog and sends no request.
        if (networkType != 0) {
            loginButton.setEnabled(false);
            // 6秒後にログインボタンを再度有効にする
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginButton.setEnabled(true);
                }
            }, 6000);
            // Counts empty fields. For example, a filled username with an empty password gives 1,
            // which leads to the login error dialog instead of a request.
            Integer emptyFields = 0;
            String username = "";
            String password = "";
            try {
                // The fields are looked up again by id rather than through emailInput and
                // passwordInput.
                EditText username_text = (EditText)this.findViewById(R.id.input_email);
                username = username_text.getText().toString();
                DebugLog.debug(DebugLog.getCallerLocation(), "ユーザID:" + username);
                if (username.length() == 0) {
                    emptyFields++;
                }
                EditText password_text = (EditText)this.findViewById(R.id.input_password);
                password = password_text.getText().toString();
                if (password.length() == 0) {
                    emptyFields++;
                }
                autoLogin = autoLoginSwitch.isChecked();
                // Values are saved before the empty check, so an empty entry replaces the stored
                // one and the next onCreate will not pre-fill it.
                AppPreferences.getInstance().setLoginUsername(username);
                AppPreferences.getInstance().setLoginPassword(password);
                AppPreferences.getInstance().setLoginAutoLogin(autoLogin);

            } catch (Exception ex) {
                // A failure while reading or saving the fields stops the login without a dialog;
                // the timer above still re-enables the button.
                ex.printStackTrace();
                return;
            }

            if (emptyFields == 0) {

                // The overlay and disabled inputs stay until a callback resets them. onLoginFailed
                // re-enables input, onDownloadFailed only hides the overlay, and onAdServiceReady
                // leaves the screen.
                progressView.setVisibility(View.VISIBLE);
                setInputEnabled(Boolean.FALSE);
                statusText.setText(R.string.LOGGING_IN);

                // Username and password come first in the varargs, followed by fixed values that
                // the presenter passes on to LoginUserInteractor.
                presenter.login(username, password,
                        "sp",
                        "14701",
                        null,
                        null,
                        null);

            } else {

                showLoginError(BaseApp.getInstance().getLocalizedText(R.string.ERROR_LOGIN), BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_LOGIN));
            }
        } else {

            // The error code string is filled into the localized title template.
            showInfoDialog(BaseApp.getInstance().getLocalizedTextWithArgs(R.string.ERROR_TITLE_CODE, "004-6"), BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_NETWORK), null);
        }
    }

    private void doLoginAlt() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** doLogin ****");
        int networkType = NetworkTypeDetector.getConnectionType(this, Context.CONNECTIVITY_SERVICE, "phone");
        if (networkType != 0) {
            loginButton.setEnabled(false);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginButton.setEnabled(true);
                }
            }, 6000);
            Integer emptyFields = 0;
            String username = "";
            String password = "";
            try {
                EditText username_text = (EditText)this.findViewById(R.id.input_email);
                username = username_text.getText().toString();
                DebugLog.debug(DebugLog.getCallerLocation(), "ユーザID:" + username);
                if (username.length() == 0) {
                    emptyFields++;
                }
                EditText password_text = (EditText)this.findViewById(R.id.input_password);
                password = password_text.getText().toString();
                if (password.length() == 0) {
                    emptyFields++;
                }
                autoLogin = autoLoginSwitch.isChecked();
                AppPreferences.getInstance().setLoginUsername(username);
                AppPreferences.getInstance().setLoginPassword(password);
                AppPreferences.getInstance().setLoginAutoLogin(autoLogin);

            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            if (emptyFields == 0) {

                progressView.setVisibility(View.VISIBLE);
                setInputEnabled(Boolean.FALSE);
                statusText.setText(R.string.LOGGING_IN);
                presenter.login(username, password,
                        "sp",
                        "14701",
                        null,
                        null,
                        null);

            } else {

                showLoginError(BaseApp.getInstance().getLocalizedText(R.string.ERROR_LOGIN), BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_LOGIN));
            }
        } else {

            showInfoDialog(BaseApp.getInstance().getLocalizedTextWithArgs(R.string.ERROR_TITLE_CODE, "004-6"), BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_NETWORK), null);
        }
    }

    /**
     * Opens the password reset page in whichever app handles ACTION_VIEW for the URL, started
     * through the activity field.
     */
    private void openPasswordReset() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** doPasswordForget ****");

        Uri uri = Uri.parse("https://newspaper.example/auth/resetpassword");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);

        activity.startActivity(intent);
    }
}
