package com.syvenix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image files: EXIF rotation, scaling, JPEG saving and a blur for backgrounds.
 */
public class ImageUtil {

    /**
     * Writes the bitmap as a JPEG into a new temporary file and returns its path; on failure the
     * path is still returned but no file exists there.
     */
    public static String saveImage(Bitmap bmp, int quality) {
        // Each call writes a new file, which the caller then owns and must delete.
        File file = FileUtil.createTmpImageFile();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
        return file.getPath();
    }

    public static String saveImage(String srcPath, int quality) {
        // An undecodable source gives a null bitmap. saveImage's catch then returns a path with no
        // file.
        return saveImage(BitmapFactory.decodeFile(srcPath), quality);
    }

    /**
     * Applies the EXIF orientation: returns path itself when no rotation is needed, else the
     * path of a rotated copy.
     */
    public static String rotateImage(String path) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only pure rotations are handled; flipped or transposed orientations count as 0.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            degrees = 0;
        }
        // Decoding is skipped when no rotation is needed. A failed decode also returns the
        // original path.
        Bitmap src = degrees == 0 ? null : BitmapFactory.decodeFile(path);
        if (src == null) {
            return path;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // The source file is left as it is, and the rotated copy is saved at quality 100.
        return saveImage(Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true), 100);
    }

    /**
     * Decodes the file so that its longer side is at most maxSize pixels; null if it can't be
     * decoded.
     */
    public static Bitmap resizeImage(String path, int maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only pass: it reads the size without allocating pixels. Unreadable files give -1,
        // so the loop below does not run.
        BitmapFactory.decodeFile(path, opts);
        int longer = Math.max(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Picks the largest power-of-two sample that keeps the longer side at or above maxSize.
        // For 3000 and maxSize 1000 that is 2, decoding 1500, which is then scaled by 2/3 to 1000.
        while (longer / (opts.inSampleSize * 2) >= maxSize) {
            opts.inSampleSize *= 2;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        // The scale is exact from here on, and the aspect ratio is kept.
        float ratio = (float) maxSize / Math.max(bmp.getWidth(), bmp.getHeight());
        if (ratio >= 1) {
            return bmp;
        }
        return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * ratio),
                Math.round(bmp.getHeight() * ratio), true);
    }

    /**
     * Blurs the bitmap the view shows: shrinks it by scale, box-blurs it with radius (pixels of
     * the shrunk image) and shows the result.
     */
    public static void blurImage(Context context, ImageView view, float radius, float scale) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        // For example, scale 8 shrinks 800×600 to 100×75. The max(1, …) keeps the size above zero.
        int w = Math.max(1, Math.round(src.getWidth() / scale));
        int h = Math.max(1, Math.round(src.getHeight() / scale));
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(radius));
        // A horizontal pass (step 1, lineStep w) then a vertical one (step w, lineStep 1) equals a
        // square (2r+1)² box.
        px = boxBlur(boxBlur(px, w, h, r, 1, w), w, h, r, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        view.setImageBitmap(out);
    }

    /** Averages each pixel with its neighbours within r along one axis (step 1 = rows, w = columns). */
    private static int[] boxBlur(int[] in, int w, int h, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w, len = step == 1 ? w : h;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, and n counts only the pixels inside it, so
                // edge pixels average fewer neighbours.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = in[l * lineStep + k * step];
                    // The unsigned shift keeps alpha from sign-extending into a negative sum.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Each average is at most 255, so it fits back into its 8-bit slot.
                out[l * lineStep + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
