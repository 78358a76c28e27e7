package com.android.comicsisland.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public class ZipUtil {

    /**
     * Errors are only printed, so a bad archive can leave the output half written.
     */
    public static void unzip(String zipFileName, String outputDirectory) {
        try {
            ensureDirectory(outputDirectory, "");
            FileInputStream fis = new FileInputStream(zipFileName);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze;
            // The trailing separator stops a sibling such as "out2" from passing the prefix test
            // for "out".
            String outputRoot = new File(outputDirectory).getCanonicalPath() + File.separator;

            while((ze = zis.getNextEntry()) != null) {
                // skip entries whose path leads outside the output directory
                if (!new File(outputDirectory + File.separator + ze.getName()).getCanonicalPath().startsWith(outputRoot)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    // The output root is passed with a trailing separator, so the directory is made
                    // inside the output root.
                    ensureDirectory(ze.getName(), outputDirectory + File.separator);
                } else {
                    // Parent directories are created here, so a file whose folder entry came
                    // later or is absent is still extracted.
                    ensureDirectory(new File(outputDirectory + File.separator + ze.getName()).getParent(), "");
                    FileOutputStream fos = new FileOutputStream(outputDirectory + File.separator + ze.getName());
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = zis.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                    zis.closeEntry();
                    bos.close();
                    fos.close();
                }
            }
            zis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the two strings with no separator, so the second should end in one.
     */
    public static void ensureDirectory(String directory, String outputDirectory)
    {
        File file = new File(outputDirectory+directory);
        if(!file.isDirectory()){
            file.mkdirs();
        }
    }
}
