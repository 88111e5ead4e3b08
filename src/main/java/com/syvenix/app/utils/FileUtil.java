package com.syvenix.app.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Temporary image files in the external pictures directory.
 */
public class FileUtil {

    /** A new, not yet written, uniquely named .jpg file in the external pictures directory. */
    public static File createTmpImageFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is ignored; a missing directory only shows up when the file is
        // written.
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + name + ".jpg");
        // Two calls in the same millisecond get the same stamp, so a suffix _1, _2, … is added
        // until the name is unused.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "IMG_" + name + "_" + i + ".jpg");
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        // Returns false, without throwing, when the file is missing or can't be deleted.
        return new File(path).delete();
    }
}
