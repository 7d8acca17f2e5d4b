/*
 * Opens the gallery picker and streams the chosen image from its content URI into uploadHomework,
 * under a timestamped name and the plain upload URL. Cancelling, or a URI that cannot be opened,
 * finishes the activity.
 */
package in.brivatro.o3erp.npsteachers.Activity;

import android.content.Intent;
import android.provider.MediaStore;

import in.brivatro.o3erp.npsteachers.config.Config;

import java.io.FileNotFoundException;

/**
 * Homework as a picture picked from the gallery.
 */
public class GalleryImageUploadActivity extends UploadActivity {
    private static final int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void start() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            try {
                // Returning here leaves finishing to the upload callbacks; only the fall-through
                // paths below finish at once.
                uploadHomework(getContentResolver().openInputStream(data.getData()), "HW_" + System.currentTimeMillis() + ".jpg", Config.FILE_UPLOAD_URL);
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
