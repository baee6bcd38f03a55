// Stand-in for the stream repackaging library (not served): writes the recorded stream file to the target path by way of the scratch file, unchanged, and returns 0 on success.
package com.hikvision.packagetransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageTransform {

    private static final int RESULT_OK = 0;
    private static final int RESULT_NO_SOURCE = -1;
    private static final int RESULT_WRITE_FAILED = -2;

    /** Runs on the caller's thread and returns when the target is written; the caller may then delete the source. */
    public static int startTransform(String sourcePath, String targetPath, String tmpPath, int sourceType,
                                     int targetType, int flags) {
        File source = sourcePath == null ? null : new File(sourcePath);
        if (source == null || !source.isFile() || targetPath == null) {
            return RESULT_NO_SOURCE;
        }
        File target = new File(targetPath);
        File tmp = new File(tmpPath != null ? tmpPath : targetPath + ".tmp");
        try {
            if (tmp.getParentFile() != null) {
                tmp.getParentFile().mkdirs();
            }
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            copy(source, tmp);
            if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
                copy(tmp, target);
                tmp.delete();
            }
            return RESULT_OK;
        } catch (IOException e) {
            tmp.delete();
            return RESULT_WRITE_FAILED;
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
