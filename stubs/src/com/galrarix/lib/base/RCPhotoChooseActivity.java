// A stand-in for the gallery/camera picker, which can't be had here: it shows no gallery and
// returns at once the newest picture in the app's Pictures folder (writing a small placeholder
// picture there first, as a camera shot would, when the folder is empty). The paths come back as
// the result extra "photos" and, for PhotoPicker, as an ArrayList<String> on EventBus.
package com.galrarix.lib.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RCPhotoChooseActivity extends Activity {

    public static void goActivity(Activity activity, int limitCount, boolean single) {
        open(activity, single ? 1 : limitCount, 0);
    }

    public static void goActivity(Activity activity, boolean all, int requestCode) {
        open(activity, all ? 9 : 1, requestCode);
    }

    public static void goActivity(Activity activity, int limitCount, int requestCode) {
        open(activity, limitCount, requestCode);
    }

    private static void open(Activity activity, int limitCount, int requestCode) {
        Intent intent = new Intent(activity, RCPhotoChooseActivity.class);
        intent.putExtra("limit", limitCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> photos = new ArrayList<>();
        try {
            photos.add(newestPicture().getAbsolutePath());
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
        EventBus.getDefault().post(photos);
        finish();
    }

    private File newestPicture() throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File newest = null;
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (newest == null || files[i].lastModified() > newest.lastModified()) {
                newest = files[i];
            }
        }
        if (newest == null) {
            newest = new File(dir, "photo.png");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.LTGRAY);
            FileOutputStream out = new FileOutputStream(newest);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        return newest;
    }
}
