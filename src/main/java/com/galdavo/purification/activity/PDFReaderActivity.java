/*
 * Shows a PDF instruction manual whose download address and toolbar title come from the launching
 * intent, and keeps a copy as instruction.pdf in a WaterCare/document folder in shared external
 * storage. onCreate either renders that copy straight away or starts an asynchronous OkHttp
 * download. The download callback writes the bytes to that same file and posts message 0 to
 * handler, which runs on the main thread, closes the loading dialog and calls loadPdf. The
 * activity registers itself as all six PDFView listeners. Apart from logging and a toast, the only
 * listener that acts is the first-render one, which fits the pages to the width.
 */
package com.galdavo.purification.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.http.LoadingDialog;
import com.galdavo.purification.util.CommonUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PDFReaderActivity extends PurificationBaseActivity implements OnDrawListener,
        OnErrorListener, OnLoadCompleteListener, OnPageChangeListener, OnPageScrollListener, OnRenderListener {

    /**
     * Renders instructionFile and is configured only in loadPdf.
     */
    private PDFView pdfView;

    /**
     * Download address taken from the "url" extra; only downloadInstruction reads it, so showing
     * the cached copy never uses it.
     */
    private String url;
    private String title;

    /**
     * The destination folder, which onCreate creates before a download if it is absent, and the
     * file inside it that the download writes and loadPdf reads.
     */
    private File documentDir;
    private File instructionFile;

    /**
     * Created only on the download path, so it stays null when the cached file is shown; the
     * failure callback and message 0 are reached only on that path.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);

        pdfView = (PDFView) findViewById(R.id.pdf_view);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        Log.e("tag", "url: " + url);

        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView viewTitle = (TextView) findViewById(R.id.widget_toolbar_title);
        viewTitle.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The name is resolved against the root of shared external storage, not the app's private
        // storage.
        documentDir = Environment.getExternalStoragePublicDirectory("WaterCare/document");
        instructionFile = new File(documentDir, "instruction.pdf");

        // When the cached file passes this check it is shown at once. Otherwise the folder is
        // created, the download starts, and a non-cancelable dialog covers the screen until
        // message 0 arrives or the download fails.
        if (instructionFile != null && instructionFile.getTotalSpace() > 0) {
            CommonUtils.showToast(this, "正在加载...", Toast.LENGTH_SHORT);
            loadPdf();
        } else {
            if (!documentDir.exists()) {
                documentDir.mkdirs();
            }
            downloadInstruction();
            loadingDialog = new LoadingDialog(this, "正在加载...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.show();
        }

    }

    private void downloadInstruction() {
        // A plain GET on the intent's url with a new client for each download; enqueue runs the
        // callback on an OkHttp worker thread, not on the main thread.
        Request request = new Request.Builder().get().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status carries no PDF, so nothing is saved and it counts as a failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                ResponseBody responseBody = response.body();
                // bytes() reads the whole body into memory before the file is opened, so a failure
                // while reading leaves any existing file untouched.
                byte[] bytes = responseBody.bytes();
                // Opening the stream truncates any existing instructionFile, so a new download
                // replaces the old copy.
                OutputStream outputStream = new FileOutputStream(instructionFile);
                outputStream.write(bytes, 0, bytes.length);
                outputStream.flush();
                outputStream.close();
                // Views must not be touched from this worker thread, so loading is handed to
                // handler, which runs on the main thread.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Back on the main thread, which shows the toast and closes the loading dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onCreate created and showed this dialog right after the call was
                        // enqueued, on this same main thread.
                        loadingDialog.dismiss();
                        CommonUtils.showToast(PDFReaderActivity.this, "说明书加载失败", Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Sets vertical swiping from page 0 with double-tap zoom and antialiasing, and no annotations,
     * password or scroll handle. Every PDFView callback is routed back to this activity.
     */
    private void loadPdf() {
        pdfView.fromFile(instructionFile)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onDraw(this)
                .onLoad(this)
                .onPageChange(this)
                .onPageScroll(this)
                .onError(this)
                .onRender(this)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .load();
    }

    /**
     * PDFView calls this once the document opens; pages is the page count, used here only in the
     * log.
     */
    @Override
    public void loadComplete(int pages) {
        Log.e("tag", "pdf page complete "+pages);
        CommonUtils.showToast(this, "加载完成", Toast.LENGTH_SHORT);
    }

    /**
     * Load or render errors are only logged; no toast or dialog follows.
     */
    @Override
    public void onError(Throwable t) {
        Log.e("tag", "pdf error"+t.toString());
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        Log.e("tag", "pdf page change "+page);
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     * Message 0 is sent only after a successful download has been written; other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadingDialog.dismiss();
                CommonUtils.showToast(PDFReaderActivity.this, "正在加载...", Toast.LENGTH_SHORT);
                loadPdf();
            }
        }
    };

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onInitiallyRendered(int currentPage, float offset, float position) {
        // Fits the pages to the view width once the first render has happened.
        pdfView.fitToWidth();
    }
}
