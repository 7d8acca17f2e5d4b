/*
 * Takes a photo with the camera app, saves it as a JPEG in the app's external pictures folder and
 * passes it to uploadHomework with the camera upload URL. A cancelled capture or a failed write
 * finishes the activity without saving anything.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import in.brivatro.o3erp.npsteachers.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Homework as a photo taken with the camera, kept under Config.IMAGE_DIRECTORY_NAME.
 */
public class CameraImageUploadActivity extends UploadActivity {
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    @Override
    protected void start() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output URI the camera app returns only a small bitmap in the "data" extra,
        // and that bitmap is what gets written to the file.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Config.IMAGE_DIRECTORY_NAME);
            File photo = new File(mediaStorageDir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try {
                mediaStorageDir.mkdirs();
                FileOutputStream out = new FileOutputStream(photo);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // The return skips finish(), because the upload callbacks finish the activity once
                // they are done.
                uploadHomework(new FileInputStream(photo), photo.getName(), Config.CAMERA_FILE_UPLOAD_URL);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
