/*
 * Shows a splash screen that checks for Bluetooth LE, refreshes the login token and then opens
 * either the main screen or the login screen. Two clocks meet in showTokenRefreshResult. A 3 s
 * delay started when the instance is constructed sets delayPassed. If that delay has passed when
 * the refresh answers, the next screen opens at once; otherwise a 6 s countdown with a skip button
 * takes over. goToMain opens the chosen screen and needs nextIntent to be set by that callback.
 */
package com.galdavo.purification.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galdavo.purification.PurificationActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.LoginView;
import com.galdavo.purification.presenter.AccountManager;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.widget.ConfirmDialog;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity implements LoginView {

    private Context context = this;

    /**
     * Set only by DelayHandler on the main thread, and read when the refresh result arrives.
     */
    private boolean delayPassed = false;
    /**
     * Null until showTokenRefreshResult runs; goToMain starts the activity it names.
     */
    private Intent nextIntent;

    private SkipCountDownTimer countDownTimer;

    private Button skipButton;

    /**
     * The field initializer runs during construction, so the handler is bound to the main thread
     * and ready for the constructor's message.
     */
    private DelayHandler delayHandler = new DelayHandler(this);

    /**
     * Holds the activity weakly so the pending 3 s message does not keep a finished splash alive;
     * onDestroy also removes that message.
     */
    private static class DelayHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;
        public DelayHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                activity.markDelayPassed();
            }
        }
    }

    private void markDelayPassed() {
        delayPassed = true;
    }

    public SplashActivity() {
        // The 3 s minimum starts at construction, before onCreate, so the token refresh runs
        // during it.
        delayHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * An inner class so onTick can update skipButton and call goToMain. onFinish does nothing
     * because navigation happens on an earlier tick.
     */
    private class SkipCountDownTimer extends CountDownTimer {
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {

        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down and shown one lower. For example, 5999 ms gives 5 and
            // the label 4, while 1999 ms gives 1, the label 0, and goToMain runs. Only a value of
            // exactly 1 triggers navigation.
            long remainTime = millisUntilFinished / 1000;
            skipButton.setText((remainTime - 1) + "  跳过");
            if (remainTime < 2 && remainTime > 0) {
                goToMain();
            }
        }
    }

    private void checkBleSupport() {
        boolean hasFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasFeature) {
            // Without BLE the token refresh never starts, so no next screen opens and confirming
            // the dialog ends the splash.
            final ConfirmDialog dialog = new ConfirmDialog(context, "该设备不支持BLE", 1);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            // The timer and button are set up before refreshToken because showTokenRefreshResult uses
            // both.
            countDownTimer = new SkipCountDownTimer(6000, 1000);
            skipButton = (Button) findViewById(R.id.splash_skip);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is cancelled first so a later tick can't call goToMain a
                    // second time.
                    countDownTimer.cancel();
                    goToMain();
                }
            });
            AccountManager accountManager = new AccountManager(context, this);
            accountManager.refreshToken();
        }
    }

    private void goToMain() {
        // Posting defers the switch until the current callback returns. FLAG_FORCE_NOT_FULLSCREEN
        // brings the status bar back before the next screen starts.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                startActivity(nextIntent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_splash);
        checkBleSupport();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The countdown is cancelled so no tick can open the next screen after back was pressed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Removing every pending message and cancelling the countdown stops both timers from
        // reaching this instance after destruction.
        if (delayHandler != null) {
            delayHandler.removeMessages(0);
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
            countDownTimer = null;
        }
    }

    @Override
    public void showLoginResult(boolean sendState) {

    }

    @Override
    public void showTokenRefreshResult(boolean verifyState) {
        // The refresh result picks the target, which goToMain needs in nextIntent. If 3 s have
        // passed the target opens now; otherwise the 6 s countdown and the skip button start.
        // A result that arrives after the user has left is dropped.
        if (isFinishing()) {
            return;
        }
        if (verifyState) {
            nextIntent = new Intent(this, PurificationActivity.class);
        } else {
            nextIntent = new Intent(this, LoginActivity.class);
        }
        if (delayPassed) {
            goToMain();
        } else {
            countDownTimer.start();
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }
}
