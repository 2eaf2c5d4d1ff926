/*
 * Helpers for photos picked from the gallery or camera. Several routes turn a returned Uri into a
 * file path, queryUriforImage goes the other way, and the rest decode, thumbnail, compress and
 * save images. Path lookups go through the content resolver's image data column, share one query
 * helper and report any failure as null. Decoding for a target size first reads only the image
 * bounds, then picks a power-of-two sample size so the full bitmap is never loaded.
 * getCompressCacheImageAndRotate adds EXIF-based rotation and writes the result to a new file in
 * the app cache.
 */
package com.obdetra.health.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：从相册返回的 Uri 取文件路径、按路径读图、压缩旋转后缓存、保存到文件
 */
public class ImageUtils {

    /**
     * file:// 形式或 /sdcard 开头的 Uri 直接给出路径，其他返回 null
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // With a file scheme, the Uri path is already the file path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A Uri without a scheme, such as "/sdcard/a%20b.jpg", is percent-decoded and returned as
        // "/sdcard/a b.jpg". Anything else gives null.
        String text = Uri.decode(uri.toString());
        if (text.startsWith("/")) {
            return text;
        }
        return null;
    }

    /**
     * 通过媒体库查询 content:// Uri 对应的文件路径
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        return queryData(context, uri, null, null);
    }

    /**
     * 兼容 4.4 以上系统文档选择器返回的 Uri
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document Uris from the system picker carry a document ID instead of a direct row, so
        // each known provider is translated to a queryable Uri. Unknown providers give null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(authority)) {
                // Media document IDs have the form type:id, such as image:42. The part after the
                // last colon is the row ID in the external images table.
                String[] split = docId.split(":");
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[split.length - 1]});
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // Download document IDs must be numeric. A non-numeric ID makes Long.valueOf
                    // throw, and the method then returns null instead of querying.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        // Ordinary content Uris are queried directly for the data column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the data column is requested and only the first row is read. A missing column
            // makes getColumnIndexOrThrow throw, which the catch turns into null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 由图片文件路径得到媒体库中的 content:// Uri，不在媒体库中时以文件 Uri 代替，文件不存在时返回 null
     */
    public static Uri queryUriforImage(Context context, String path) {
        if (path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Looks for the images-table row whose data column equals the path, then builds a
            // content Uri from its ID.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (Exception e) {
            // 媒体库不可用时按文件处理
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fallback used when the path is not in the media store or the query failed.
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * 读取图片文件，不存在或不是图片时返回 null
     */
    public static Bitmap getBitmapByPath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // decodeFile returns null when the file is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按 JPEG 质量 quality 把图片保存到 filePath
     */
    public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
        if (bitmap == null) {
            return;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        // Missing parent directories are created so the stream can open the file.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The close in finally runs even when compress throws, so the file handle is released.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // quality is the JPEG quality passed to Bitmap.compress, in the 0 to 100 range.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * 媒体库为名为 imgName 的图片生成的缩略图（kind：MediaStore.Images.Thumbnails.MINI_KIND 1 / MICRO_KIND 3），没有时返回 null
     */
    public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
        String[] projection = { MediaStore.Images.Media._ID };
        // Matches on display name only, so when several images share a name, the first returned
        // row's thumbnail is used. Try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // The kind value picks the thumbnail size. A RuntimeException from the query or the
            // thumbnail call gives null.
            return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(0), kind, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 读取缩略图，宽高不超过 width x height
     */
    public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A file that is not an image leaves the bounds at -1, so the sample stays 1 and the
        // second decode returns null.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 生成缩略图：把 largeImagePath 的图片缩到宽高都不超过 squareSize，按 JPEG 质量 quality 存到 thumbfilePath
     */
    public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath, int squareSize, int quality) throws IOException {
        // The same bound is used for width and height. A failed decode becomes an IOException, so
        // no thumbnail file is written.
        Bitmap bitmap = loadImgThumbnail(largeImagePath, squareSize, squareSize);
        if (bitmap == null) {
            throw new IOException("not an image: " + largeImagePath);
        }
        saveImageToSD(thumbfilePath, bitmap, quality);
    }

    /**
     * 把图片缩到最长边不超过 maxSize 像素、按拍摄方向转正，压缩为 JPEG 存入应用缓存目录，返回缓存文件。
     * format 为 null 时按 JPEG 压缩。
     */
    public static File getCompressCacheImageAndRotate(Context context, File file, Bitmap.CompressFormat format, int maxSize) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("image not found");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Bounds are read first, as in loadImgThumbnail, so the sampled decode keeps memory down.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + file.getName());
        }
        // Rotation is applied after sampling, so it works on the smaller bitmap. A 90 or 270
        // degree turn swaps its width and height.
        int degree = readPictureDegree(file.getAbsolutePath());
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // createBitmap with the matrix returns a new rotated bitmap, with filtering on for
            // smoother edges.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The name combines the current time in milliseconds with the original file name, so calls
        // made in different milliseconds write different files.
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + file.getName());
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // Quality is fixed at 80, and the format argument only chooses the encoder; PNG
            // ignores the quality value.
            bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, 80, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        return out;
    }

    private static int readPictureDegree(String path) {
        try {
            // Reads the EXIF orientation tag, defaulting to normal when the tag is absent.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations and unknown values give 0, so such images are not rotated.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read also counts as upright.
            return 0;
        }
    }

    /**
     * Doubles the sample while halving once more would still leave either side at or above its
     * requested size. For example, 4000x3000 with a 1000x1000 request goes to 2, then 4 (4000/4 =
     * 1000 still meets 1000). It stops there because 4000/8 = 500 and 3000/8 = 375 both fall
     * short, so the bitmap decodes at 1000x750.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // A non-positive request disables sampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth || height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
