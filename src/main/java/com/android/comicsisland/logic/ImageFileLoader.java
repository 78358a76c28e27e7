/*
 * Queries the media store for image file paths, groups them by parent folder name into
 * FileTraversal objects, and decodes downsampled thumbnails off the main thread. getImageFolders
 * builds on getImagePaths. loadImage starts a LoadImageTask, whose background step calls
 * decodeSampledBitmap and whose post-execute step passes a non-null bitmap to the caller's
 * ImageLoadCallback. The Context given at construction supplies the content resolver for both the
 * query and the file streams.
 */
package com.android.comicsisland.logic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageFileLoader {

    Context context;

    public ImageFileLoader(Context context) {
        this.context = context;
    }

    /**
     * get all img paths
     */
    public ArrayList<String> getImagePaths() {
        // The Intent is built only to read back its data Uri, which is the external images content
        // URI it was given.
        Uri imageUri = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).getData();
        Cursor cursor = null;
        ArrayList<String> fileList = new ArrayList<String>();
        // The projection asks only for the DATA column, so column 0 of each cursor row is the file
        // path.
        String[] imgCathe = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(imageUri, imgCathe, null, null, null);
            // A null cursor or any query error goes to the catch, and the list is returned with
            // whatever paths were read before the failure.
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File f = new File(path);
                fileList.add(f.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return fileList;
    }

    /**
     * get imgpath and filefolder
     */
    public List<FileTraversal> getImageFolders() {
        List<FileTraversal> folderList = new ArrayList<FileTraversal>();
        // get imgpath
        List<String> pathList = getImagePaths();
        // folder names
        List<String> folderNames = new ArrayList<String>();
        if (pathList != null) {
            // The TreeSet drops duplicate folder names and sorts them, so folders come out in
            // string order.
            Set<String> folderSet = new TreeSet<String>();
            for (int i = 0; i < pathList.size(); i++) {
                String folderName = getParentFolderName(pathList.get(i));
                folderNames.add(folderName);
            }
            for (int i = 0; i < folderNames.size(); i++) {
                folderSet.add(folderNames.get(i));
            }
            // folder name array
            String[] folderArray = folderSet.toArray(new String[] {});
            for (int i = 0; i < folderArray.length; i++) {
                String name = folderArray[i];
                FileTraversal ft = new FileTraversal();
                ft.path = name;
                folderList.add(ft);
            }
            // Every path is compared with every folder name, so each path lands in the folder
            // whose name matches its parent segment. For example, /a/DCIM/x.jpg and /b/DCIM/y.jpg
            // both end up under one "DCIM" entry.
            for (int i = 0; i < folderList.size(); i++) {
                for (int j = 0; j < pathList.size(); j++) {
                    if (folderList.get(i).path.equals(getParentFolderName(pathList.get(j)))) {
                        folderList.get(i).filePaths.add(pathList.get(j));
                    }
                }
            }
        }

        return folderList;
    }

    /**
     * get direct file name
     */
    public String getParentFolderName(String filePath) {
        // The method returns the second-to-last segment, so "/storage/0/DCIM/a.jpg" gives "DCIM".
        // It needs at least one "/" before the file name.
        String[] temp = filePath.split("/");
        if (temp != null){
            return temp[temp.length - 2];
        }
        return null;
    }

    /**
     * load img
     */
    public void loadImage(ImageView imageView, ImageLoadCallback callback, String... imagePath) {
        // Each call starts its own task, and the paths are passed through as the task's
        // parameters.
        new LoadImageTask(imageView, callback).execute(imagePath);
    }

    /**
     * img load task
     */
    public class LoadImageTask extends AsyncTask {

        ImageView imageView;
        ImageLoadCallback callback;

        LoadImageTask(ImageView imageView, ImageLoadCallback callback) {
            this.imageView = imageView;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // decode the task img
            return decodeInBackground((String[])params);
        }

        @Override
        protected void onPostExecute(Object bitmapResult) {
            showResult((Bitmap) bitmapResult);
        }

        // decode img in background
        protected Bitmap decodeInBackground(String... imgs) {
            Bitmap bitmaps = null;
            if (imgs != null) {
                try {
                    // Each path is decoded in turn and only the last result is kept, while the
                    // adapters here pass a single path.
                    for (int i = 0; i < imgs.length; i++) {
                        bitmaps = decodeSampledBitmap(Uri.fromFile(new File(imgs[i])), 200, 200);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return bitmaps;
        }

        // back to main thread
        protected void showResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap, whether from a missing or undecodable file, leaves the view unchanged
            // and the callback uncalled.
            if (bitmap != null) {
                callback.onImageLoaded(imageView, bitmap);
            }
        }
    }

    /**
     * load img
     * @throws FileNotFoundException
     */
    public Bitmap decodeSampledBitmap(Uri imageUri, int reqWidth, int reqHeight) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
        // The larger ratio is used only when both sides exceed the request. For example, 1000x800
        // against 200x200 gives ratios 5 and 4, so inSampleSize is 5, while 1000x150 gives 5 and 1
        // and is decoded at full size.
        int widthRatio = (int) Math.ceil(options.outWidth / (float) reqWidth);
        int heightRatio = (int) Math.ceil(options.outHeight / (float) reqHeight);
        if (widthRatio > 1 && heightRatio > 1) {
            if (widthRatio > heightRatio) {
                options.inSampleSize = widthRatio;
            } else {
                options.inSampleSize = heightRatio;
            }
        }
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(imageUri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * A failure to close is printed rather than thrown, so it cannot replace the decode result or
     * exception from the try block.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
