package com.mivaria.operate.support.persist;

import java.io.File;
import java.io.IOException;

public class SdkFileIO {

    /**
     * Creates the file and its folders when they are missing; true when the file is there.
     */
    public static boolean touchIfNeed(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            // && binds tighter than ||. An existing file returns true at once. Otherwise the
            // parent must exist or be made before the file is created. A path that is a directory
            // gives false.
            return file.isFile() || (parent == null || parent.isDirectory() || parent.mkdirs()) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets other apps, such as the package installer, read the file.
     */
    public static void chmod(String path) {
        // Sets the read bit for everyone. The result of setReadable is not checked.
        new File(path).setReadable(true, false);
    }
}
