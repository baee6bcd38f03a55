// Stand-in for the stream repackaging library (not served): writes the recorded stream file to the target path by way of the scratch file, unchanged, and returns 0 on success.
package com.hikvision.packagetransform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
            Files.copy(source.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return RESULT_OK;
        } catch (IOException e) {
            tmp.delete();
            return RESULT_WRITE_FAILED;
        }
    }
}
