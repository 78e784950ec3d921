/*
 * Gets a square user photo. pickPhoto (request 126) or takePhoto (request 128) launches an
 * activity through the callback, and cropImage (request 124) crops an image Uri. handleCropResult
 * takes the cropped bitmap, writes it to the user's photo file and hands it to onBitmapReady.
 * setCallback must be called first, because these methods call the callback.
 */
package com.galdavo.purification.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galdavo.purification.dao.UserRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoHelper {

    private UserRepository userStore;
    private Context context;
    private PhotoCallback callback;
    private String userId;
    private File picDirectory;
    private File photoFile;


    /**
     * The photo path is fixed here from the userId stored by UserRepository: a file named userId
     * followed by user.jpg in the public ClearWaterApp/Media/picture folder of external storage.
     */
    public PhotoHelper(Context context) {
        this.context = context;
        userStore = new UserRepository(context.getApplicationContext());
        userId = (String) userStore.toParamMap().get("userId");
        picDirectory = Environment.getExternalStoragePublicDirectory("ClearWaterApp/Media/picture");
        photoFile = new File(picDirectory, userId + "user.jpg");
    }

    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        callback.startActivityForResult(intent, 126);
    }

    /**
     * Expects the crop result, whose data extra holds the bitmap because cropImage asks for
     * return-data. With no extras, nothing is saved and onBitmapReady is not called.
     */
    public void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            this.saveBitmap(bitmap);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 over photoFile. Write errors are only printed, and
     * onBitmapReady is still called with the same bitmap.
     */
    public void saveBitmap(final Bitmap bm) {
        if (picDirectory.exists()) {
            picDirectory.delete();
        }
        picDirectory.mkdirs();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        callback.onBitmapReady(bm);
    }

    /**
     * Asks a crop activity for a 1:1 selection, scaled to 360 by 360 pixels and returned inline in
     * the result intent.
     */
    public void cropImage(final Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
// outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        callback.startActivityForResult(intent, 124);
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    /**
     * The camera writes the full image straight to photoFile through EXTRA_OUTPUT. Without mounted
     * external storage, only a toast is shown and no activity starts.
     */
    public void takePhoto() {
        String photoStatus = Environment.getExternalStorageState();
        if (photoStatus.equals(Environment.MEDIA_MOUNTED)) {
            if (picDirectory.exists()) {
                picDirectory.delete();
            }
            picDirectory.mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            callback.startActivityForResult(intent, 128);
        } else {
            CommonUtils.showToast(context, "请确认已经插入SD卡", Toast.LENGTH_SHORT);
        }
    }

    public File getPicDirectory() {
        return picDirectory;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public interface PhotoCallback {
         void startActivityForResult(Intent intent, int requestCode);

         void onBitmapReady(Bitmap bitmap);

    }
}
