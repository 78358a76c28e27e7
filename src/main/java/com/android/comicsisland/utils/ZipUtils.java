/*
 * Checks, extracts and creates archives: zip4j handles zip files, junrar reads RAR headers, and a
 * native library backs executeCommand. Extraction validates the zip, sets the password if it is
 * encrypted, and rejects any entry whose canonical path leaves the destination before extracting
 * anything. Compression first resolves the output path and creates its folder, then adds a file, a
 * folder's children or the folder itself.
 */
package com.android.comicsisland.utils;

import android.text.TextUtils;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipUtils {

    static {
        // If this load fails, class initialization fails, so no ZipUtils method can run.
        System.loadLibrary("p7zip");
    }

    public static native int executeCommand(String job);

    /**
     * True only when the file is a valid zip and password protected; an unencrypted valid zip
     * gives false, and an invalid one throws a ZipException that is printed and also gives false.
     */
    public static boolean isValidArchive(File aFile) {
        boolean status = false;
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(aFile);
            zipFile.setFileNameCharset("GBK");
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
            if (zipFile.isEncrypted()) {
                return true;
            }    // return true if password protected
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Only the first RAR header is read; an empty archive leaves fh null, and that exception, like
     * any read failure, gives false.
     */
    public static boolean isEncryptedArchive(File aFile) {
        boolean status;
        Archive r = null;
        try {
            r = new Archive(aFile);
            FileHeader fh = r.nextFileHeader();
            status = fh.isEncrypted();  // return true if password protected
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the folder of the first non-directory entry placed under realSaveFileDirPath with
     * separators switched to the platform's: base /sdcard/x and entry ch1\001.jpg give
     * /sdcard/x/ch1. Null when no entry yields a folder or on error.
     */
    public static String getFirstEntryDir(File aFile, String realSaveFileDirPath) {
        Archive r = null;
        FileOutputStream fos = null;
        try {
            r = new Archive(aFile);
            FileHeader fh = r.nextFileHeader();
            String tmpFileEntryPath = "";
            String entryRelativeDirStr = "";
            while (fh != null) {
                if (fh.isDirectory()) {
                    fh = r.nextFileHeader();
                    continue;
                }

                String entryRelativeFilePathStr = "";
                if (fh.isUnicode()) {//判断如果是Unicode
                    entryRelativeFilePathStr = fh.getFileNameW().trim();
                } else {
                    entryRelativeFilePathStr = fh.getFileNameString().trim();
                }

                if (File.separator.equals("/")) {
                    tmpFileEntryPath = realSaveFileDirPath + "/" + entryRelativeFilePathStr.replaceAll("\\\\", "/");
                    entryRelativeDirStr = tmpFileEntryPath.substring(0, tmpFileEntryPath.lastIndexOf("/"));//将以及zip包内的相对目录要拼接到真实目录后面

                } else {
                    tmpFileEntryPath = realSaveFileDirPath + "/" + entryRelativeFilePathStr.replaceAll("/", "\\\\");
                    entryRelativeDirStr = tmpFileEntryPath.substring(0, tmpFileEntryPath.lastIndexOf("\\"));//将以及zip包内的相对目录要拼接到真实目录后面
                }

                // An empty base with a top-level entry gives empty text, so the loop tries the
                // next entry.
                if (!TextUtils.isEmpty(entryRelativeDirStr)) {
                    LogUtils2.log("devlog", "文件名字====rar============================" + entryRelativeDirStr);
                    return entryRelativeDirStr;
                }
                fh = r.nextFileHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (r != null) {
                try {
                    r.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static File[] extract(String orifilepath, String password) throws Exception {
        File zipFile = new File(orifilepath);
        return extract(zipFile, zipFile.getParentFile().getAbsolutePath(), password);
    }

    public static File[] extract(String orifilepath, String descDir, String password) throws Exception {
        return extract(new File(orifilepath), descDir, password);
    }

    /**
     * Invalid archives throw to the caller here; an encrypted one needs a non-null password. The
     * result lists non-directory headers resolved against descDir, in header order.
     */
    public static File[] extract(File aFile, String descDir, String password) throws Exception {
        List<File> retList = new ArrayList<File>();
        ZipFile zipFile = new ZipFile(aFile);
        zipFile.setFileNameCharset("GBK"); //设置编码
        if (!zipFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(descDir);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdir();
        }
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password.toCharArray());
        }
        // Runs before extractAll, so an archive with any escaping entry writes nothing.
        checkEntryPaths(zipFile, descDir);
        zipFile.extractAll(descDir);
        @SuppressWarnings("unchecked") //获取压缩文件头对象列表
                List<net.lingala.zip4j.model.FileHeader> fileHeaderList = zipFile.getFileHeaders();
        for (net.lingala.zip4j.model.FileHeader fileHeader : fileHeaderList) {
            if (!fileHeader.isDirectory()) {
                retList.add(new File(destDir, fileHeader.getFileName()));
            }
        }
        File[] ret = new File[retList.size()];
        retList.toArray(ret);
        return ret;
    }

    private static void checkEntryPaths(ZipFile zipFile, String descDir) throws ZipException, IOException {
        // Canonical paths resolve ".." and symbolic links, so the comparison is on real locations.
        String basePath = new File(descDir).getCanonicalPath();
        // The trailing separator stops a sibling such as /data/out2 from passing as inside
        // /data/out; an entry ../x resolves to /data/x and is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        List<?> headers = zipFile.getFileHeaders();
        if (headers == null) {
            return;
        }
        for (Object header : headers) {
            String name = ((net.lingala.zip4j.model.FileHeader) header).getFileName();
            String entryPath = new File(basePath, name).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
                throw new ZipException("压缩文件包含非法路径: " + name);
            }
        }
    }

    public static String compress(String srcFilePath) {
        return compress(srcFilePath, null);
    }

    public static String compress(String srcFilePath, String password) {
        return compress(srcFilePath, null, password);
    }

    /**
     * zipRoot is always true here; a null zipFilePath puts the archive beside the source.
     */
    public static String compress(String srcFilePath, String zipFilePath, String password) {
        return compress(srcFilePath, zipFilePath, true, password);
    }

    /**
     * Returns the archive path, or null when zip4j throws a ZipException.
     */
    public static String compress(String srcFilePath, String zipFilePath, boolean zipRoot, String password) {
        File srcFile = new File(srcFilePath);
        zipFilePath = resolveZipPath(srcFile, zipFilePath);
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // A null or empty password leaves encryption off.
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password.toCharArray());
        }
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            if (srcFile.isDirectory()) {
                // 不含层次结构：只添加根目录下的直接子项
                if (!zipRoot) {
                    File[] files = srcFile.listFiles();
                    ArrayList<File> filesToAdd = new ArrayList<File>();
                    Collections.addAll(filesToAdd, files);
                    zipFile.addFiles(filesToAdd, parameters);
                }
                // 包含层次结构：根目录下文件、所有的子目录及其文件
                else {
                    zipFile.addFolder(srcFile, parameters);
                }
            } else {
                zipFile.addFile(srcFile, parameters);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            zipFilePath = null;
        }

        return zipFilePath;
    }

    private static String resolveZipPath(File srcFile, String zipFilePath) {
        if (TextUtils.isEmpty(zipFilePath)) {
            if (srcFile.isDirectory()) {
                zipFilePath = srcFile.getParent() + File.separator + srcFile.getName() + ".zip";
            } else {
                String in = srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
                zipFilePath = srcFile.getParent() + File.separator + in + ".zip";
            }
        } else {
            ensureParentDir(zipFilePath);
            // A path ending in the separator is a folder, and the source name is appended: /out/
            // with c.txt gives /out/c.zip.
            if (zipFilePath.endsWith(File.separator)) {
                String fileName = null;
                if (srcFile.isDirectory()) {
                    fileName = srcFile.getName();
                } else {
                    fileName = srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
                }

                zipFilePath += fileName + ".zip";
            }
        }
        return zipFilePath;
    }

    /**
     * Uses the path itself when it ends in a separator, otherwise the part before the last one;
     * the mkdirs result is not checked.
     */
    private static void ensureParentDir(String zipFilePath) {
        File dirFile;
        if (zipFilePath.endsWith(File.separator)) {
            dirFile = new File(zipFilePath);
        } else {
            dirFile = new File(zipFilePath.substring(0, zipFilePath.lastIndexOf(File.separator)));
        }

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }


}
