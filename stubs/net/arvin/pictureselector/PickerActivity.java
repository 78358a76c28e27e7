// Stand-in for the picture selector's picking screen (net.arvin.pictureselector): asks the system gallery
// (or camera) for one picture, copies it into the cache folder and returns its path as an ImageEntity list
// under "key2". Needs <activity android:name="net.arvin.pictureselector.PickerActivity"/> in the manifest.
package net.arvin.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import net.arvin.pictureselector.entities.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PickerActivity extends Activity {

    public static final String EXTRA_CAMERA = "camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // This stub hands picking to the system gallery or camera and returns one picture. The
        // library shows its own picker screen.
        Intent pick = getIntent().getBooleanExtra(EXTRA_CAMERA, false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(pick, 1);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "picked_" + System.currentTimeMillis() + ".jpg");
        boolean saved = false;
        if (resultCode == RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
                OutputStream out = new FileOutputStream(file);
                try {
                    if (uri != null) {
                        InputStream in = getContentResolver().openInputStream(uri);
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        saved = true;
                    } else if (thumbnail instanceof Bitmap) {
                        // The camera is started without an output location, so it hands back only
                        // a small thumbnail bitmap. Photos taken here are therefore low
                        // resolution.
                        saved = ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (saved) {
            ArrayList<ImageEntity> images = new ArrayList<ImageEntity>();
            images.add(new ImageEntity(file.getAbsolutePath()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("key2", images));
        } else {
            file.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
