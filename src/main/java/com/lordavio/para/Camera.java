package com.lordavio.para;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the device camera into a file and returns it as a bitmap of the set height.
 */
public class Camera {
    private Activity activity;
    private Builder builder;
    private File file;

    private Camera(Activity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public void takePicture() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), builder.directory);
        dir.mkdirs();
        file = new File(dir, builder.name + "." + builder.imageFormat);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.lordavio.activity.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, builder.requestCode);
    }

    public Bitmap getCameraBitmap() {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null)
                return null;
            int width = bitmap.getWidth() * builder.imageHeight / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, width, builder.imageHeight, true);
            if (builder.resetOrientation) {
                int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(builder.imageFormat.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, builder.compression, out);
            out.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {
        boolean resetOrientation;
        int requestCode;
        String directory = "";
        String name;
        String imageFormat = "jpg";
        int compression = 100;
        int imageHeight;

        public Builder resetToCorrectOrientation(boolean reset) {
            resetOrientation = reset;
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        public Builder setCompression(int compression) {
            this.compression = compression;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Camera build(Activity activity) {
            return new Camera(activity, this);
        }
    }
}
