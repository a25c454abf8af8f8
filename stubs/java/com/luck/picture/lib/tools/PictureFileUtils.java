// Stand-in for PictureSelector's PictureFileUtils (com.luck.picture.lib.tools.PictureFileUtils), written
// from its caller in this project (ui/dialog/MyBookShareSelectTextDialog.saveImg).
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureFileUtils {

    /**
     * Makes the directory dirPath under the external storage root (the app's files directory when
     * no external storage is mounted) and returns the path of fileName inside it. The file itself
     * is not created.
     */
    public static String createDir(Context context, String fileName, String dirPath) {
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory();
        } else {
            root = context.getFilesDir();
        }
        File dir = new File(root, dirPath == null ? "" : dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            // Falls back to the app's own files directory when the public one cannot be made.
            dir = new File(context.getFilesDir(), dirPath == null ? "" : dirPath);
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Copies the file at pathFrom to pathTo, replacing it. Copying a file onto itself does nothing. */
    public static void copyFile(String pathFrom, String pathTo) throws IOException {
        if (pathFrom.equals(pathTo)) {
            return;
        }
        File to = new File(pathTo);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(pathFrom);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
