/*
 * Runs a portrait camera scanner on the CaptureBaseActivity framework and returns the decoded text
 * to the caller. The preview surface and the camera must both be ready. If the surface already
 * exists, onResume opens the camera at once; otherwise surfaceCreated does it. initCamera then
 * builds the CaptureActivityHandler, which delivers results to handleDecode. onPause tears down
 * the handler and the camera so the next resume rebuilds them. When the "scanDia" extra is true, a
 * permission dialog covers the scanner, and dialogShowing makes each decode restart scanning until
 * a dialog button clears the flag.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.galdavo.widget.zxing.CaptureBaseActivity;
import cn.com.galdavo.widget.zxing.camera.CameraManager;
import cn.com.galdavo.widget.zxing.decoding.CaptureActivityHandler;
import cn.com.galdavo.widget.zxing.decoding.InactivityTimer;
import cn.com.galdavo.widget.zxing.view.ViewfinderView;

import com.galdavo.purification.R;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.widget.BaseDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

public class QRCodeActivity extends CaptureBaseActivity implements SurfaceHolder.Callback {

    private Context context = this;

    private ViewfinderView viewfinderView;
    /**
     * Null between onPause and the next successful initCamera; getHandler returns it as it stands.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;

    private ImageButton lightButton;
    /**
     * Records whether the last tap turned the torch on; the button toggles on this flag alone, not
     * on the camera's state.
     */
    private boolean torchOn;

    private CameraManager cameraManager;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
     * camera can open now or must wait for the callback.
     */
    private boolean hasSurface;
    /**
     * While true, decoded codes are dropped and scanning restarts. onCreate sets it when the
     * dialog is shown, and either dialog button clears it.
     */
    private boolean dialogShowing;

    /**
     * Both are null every time initCamera runs, because onResume clears them and nothing else sets
     * them.
     */
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getInstance().addActivity(this);
        // CameraManager must be initialized before get() is called just below and in the lifecycle
        // methods.
        CameraManager.init(this);
        setContentView(R.layout.activity_qrcode);

        lightButton = (ImageButton) findViewById(R.id.scan_light);
        cameraManager = CameraManager.get();
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!torchOn) {
                    cameraManager.openTorch();
                    torchOn = true;
                    lightButton.setImageResource(R.mipmap.icon_torch_on);
                } else {
                    cameraManager.closeTorch();
                    torchOn = false;
                    lightButton.setImageResource(R.mipmap.icon_torch_off);
                }
            }
        });

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Any exception while setting the scanTip extra falls back to an empty tip.
        try {
            viewfinderView.setTip(getIntent().getStringExtra("scanTip"));
        } catch (Exception e) {
            viewfinderView.setTip("");
        }
        inactivityTimer = new InactivityTimer(this);
        hasSurface = false;

        // The viewfinder stays hidden for as long as the dialog is up.
        boolean checkPermission = getIntent().getBooleanExtra("scanDia", false);
        if (checkPermission) {
            dialogShowing = true;
            showPermissionDialog();
            viewfinderView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // After a pause the surface still exists and no new surfaceCreated will arrive, so the
            // camera is opened here; otherwise the activity waits for the callback.
            if (hasSurface) {
                initCamera(surfaceHolder);
            } else {
                surfaceHolder.addCallback(this);
                // Camera previews on older Android versions need the push-buffer type; newer
                // versions ignore the call.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            decodeFormats = null;
            characterSet = null;
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the driver closes. Setting it to null lets
        // initCamera build a fresh one on resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        try {
            CameraManager.get().closeDriver();
        } catch (Exception e) {
            
        }
    }

    @Override
    protected void onDestroy() {
        try {
            inactivityTimer.shutdown();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * If openDriver throws, no handler is created and nothing is decoded until the next resume or
     * surface creation tries again.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(QRCodeActivity.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes the camera open once per surface lifetime; surfaceDestroyed resets it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Empty text only shows a toast. While the permission dialog is up, a non-empty code is
     * discarded and decoding restarts; otherwise it goes to handleResult.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        String resultString = rawResult.getText();
        if (TextUtils.isEmpty(resultString)) {
            CommonUtils.showToast(this, "...", Toast.LENGTH_SHORT);
        } else {
            Log.i("kindergarten", "Scan: " + resultString);
            if (dialogShowing) {
                handler.restartPreviewAndDecode();
            } else {
                handleResult(resultString, barcode);
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void drawViewfinder() {
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Finishing without setResult leaves the caller with RESULT_CANCELED and no scanResult extra.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A code equal to the fixed account URL is refused with a hint, and scanning restarts. Any
     * other non-empty text is returned under scanResult with result code 295, which the caller has
     * to match.
     */
    private void handleResult(String result, Bitmap barcode) {
        Log.i("kindergarten", result);
        if (TextUtils.isEmpty(result)) {
            CommonUtils.showToast(this, "扫描失败", Toast.LENGTH_SHORT);
        } else {
            //扫到的是公众号二维码，提示重新扫描
            if (result.equals("http://weixin.qq.com/r/YOUR_ACCOUNT_CODE")) {
                CommonUtils.showToast(this, "您扫描的是“清泉净水”的公众号，请扫描18位数字旁边的二维码，谢谢！", Toast.LENGTH_SHORT);
                handler.restartPreviewAndDecode();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("scanResult", result);
            setResult(295, intent);
            finish();
        }
    }

    /**
     * Both buttons do the same thing: they close the dialog, show the viewfinder again and clear
     * dialogShowing so the next decode reaches handleResult. Back and outside touches can't cancel
     * the dialog, so a button is the only way out.
     */
    private void showPermissionDialog() {
        final BaseDialog dialog = new BaseDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        
        view.findViewById(R.id.dia_permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                viewfinderView.setVisibility(View.VISIBLE);
                dialogShowing = false;
            }
        });

        view.findViewById(R.id.dia_permission_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                viewfinderView.setVisibility(View.VISIBLE);
                dialogShowing = false;
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
