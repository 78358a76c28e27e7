/*
 * Extracts ZIP and RAR archives into a target folder and returns the folder that holds the last
 * extracted entry, with an empty string meaning failure. Each extractor checks every entry's
 * canonical path with isInsideDir and skips entries that would land outside the target.
 * extractAsync picks an extractor on a background thread, based on the file extension and whether
 * a password is given, then posts the result to a Handler. appendRecord appends records ending in
 * "|||", and findCompressBean splits a record file on that same delimiter to find an earlier
 * extraction of an archive. zipFiles goes the other way and packs flat files into one ZIP.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.comicsisland.activity.LocalReadActivity;
import com.android.comicsisland.bean.CompressFileBean;
import com.file.zip.ZipFile;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveUtils {
    /**
     * 是否包含中文
     */
    public static boolean containsChinese(String str) {
        // Matches any single character in the U+4E00–U+9FA5 ideograph range, and find() stops at
        // the first hit, so "abc漫画" gives true and "abc" gives false.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 判断解压目标是否位于解压目录之内
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException {
        // Adding "/" before canonicalising makes "out" and "out/" resolve alike, and canonical
        // resolution collapses ".." segments, so "out/../x.jpg" resolves to a sibling of out.
        String base = new File(baseDir + "/").getCanonicalPath();
        String path = target.getCanonicalPath();
        // The trailing separator keeps a sibling with a shared prefix out: with base "/sd/out",
        // the path "/sd/outside/a.jpg" fails, although a bare startsWith would accept it.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The base folder itself counts as inside, so an entry such as "./" is accepted.
        return path.equals(base) || path.startsWith(prefix);
    }

    public static void appendRecord(String sdCardPath, String fileName, String content) {
        // An empty path or empty content returns without writing; fileName is not checked.
        if (TextUtils.isEmpty(sdCardPath) || TextUtils.isEmpty(content))
            return;
        // When external storage is not mounted, the method returns quietly and the record is not
        // written.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;
        File directory = new File(sdCardPath);
        if (!directory.exists())
            directory.mkdirs();
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        try {
            // The file is opened in append mode, so each call adds one record at the end, and the
            // "|||" suffix is the delimiter findCompressBean splits on.
            fos = new FileOutputStream(sdCardPath + "/" + fileName, true);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.write(content + "|||");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a bean whose path is the stored folder and whose file is the archive, or null when
     * the record file is empty or unreadable or has no exact match.
     */
    public static CompressFileBean findCompressBean(File csFile, Context context) {
        try {
            String path = CommonUtils.readFile(LocalReadActivity.COMPRESS_PATH_DIR + "/filepath.txt");
            if (!TextUtils.isEmpty(path)) {
                // Records are split on "|||" and each must be "archivePath###folder". For example,
                // "/sd/a.zip###/sd/out/a" gives path "/sd/out/a". A record that does not split
                // into exactly two parts is ignored.
                String[] file_info = path.split("\\|\\|\\|");
                for (int i = 0; i < file_info.length; i++) {
                    String[] info = file_info[i].split("###");
                    if (info != null && info.length == 2) {
                        // This is an exact string comparison against the absolute path, and the
                        // first matching record returns, so later duplicates for the same archive
                        // never take effect.
                        if (TextUtils.equals(info[0], csFile.getAbsolutePath())) {
                            CompressFileBean compressFileBean = new CompressFileBean();
                            compressFileBean.path = info[1];
                            compressFileBean.file = new File(info[0]);
                            return compressFileBean;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from reading the record file, ends in null, the same as
            // no match.
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 解压缩功能. 将zip文件解压到指定的路径下.
     *
     * @param zipFileString
     *            ZIP的名称
     * @param outPathString
     *            要解压缩路径
     * @throws Exception
     */
    public static void unzipFile(String zipFileString, String outPathString) throws Exception {
        // Delegates to extractZip and ignores the folder it returns.
        extractZip(new File(zipFileString), outPathString);
    }

    /**
     * 解压压缩包
     */
    public static String unzipToDir(File oldZipFile, String oldZipDir) {
        // Holds the last written entry's path; at the end it is cut back to its parent folder and
        // returned. "" means nothing was extracted or an error occurred.
        String outPaht = "";
        int buffer = 1024;
        ZipFile zipFile = null;
        try {
            // Entry names are decoded as GBK, so archives whose names are stored in that encoding
            // unpack with readable file names.
            zipFile = new ZipFile(oldZipFile, "GBK");
            Enumeration<com.file.zip.ZipEntry> entries = zipFile.getEntries();
            com.file.zip.ZipEntry zipEntry = null;
            File tempFile = null;
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();
                tempFile = new File(oldZipDir + "/" + zipEntry.getName());
                // An entry whose canonical path escapes oldZipDir, such as "../x.jpg", is skipped
                // and leaves outPaht unchanged.
                if (!isInsideDir(oldZipDir, tempFile)) {
                    continue;
                }
                // This is also set for directory entries. For "c/ch1/" the trim below drops only
                // the trailing slash and gives oldZipDir + "/c/ch1".
                outPaht = oldZipDir + "/" + zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    if (!tempFile.exists()) {
                        // 创建文件夹
                        tempFile.mkdirs();
                    }
                } else {
                    // 没有文件时，需要创建文件
                    if (!tempFile.exists()) {
                        // Only oldZipDir itself is ensured here, so a file inside a subfolder
                        // needs that subfolder to exist already, normally from an earlier
                        // directory entry.
                        File filePart = new File(oldZipDir);
                        if (!filePart.exists()) {
                            filePart.mkdirs();
                        }
                        tempFile.createNewFile();
                    }

                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    BufferedOutputStream bufferedOutputStream = null;
                    try {
                        bufferedOutputStream = new BufferedOutputStream(
                                new FileOutputStream(tempFile));

                        byte[] buf = new byte[buffer];
                        int c;
                        // Copies in chunks of up to 1024 bytes until read reports no more data.
                        while ((c = inputStream.read(buf)) > 0) {
                            bufferedOutputStream.write(buf, 0, c);
                        }
                        bufferedOutputStream.flush();
                    } finally {
                        // The nested finally closes the entry's input stream even when closing the
                        // output throws.
                        try {
                            if (bufferedOutputStream != null) {
                                bufferedOutputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(outPaht)) {
                // Cuts at the last "/" to keep the folder of the last processed entry. For
                // example, entry "c/01.jpg" under "/sd/out" gives "/sd/out/c".
                outPaht = outPaht.substring(0, outPaht.lastIndexOf('/'));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception turns the result into "", but files already written stay on disk.
            outPaht = "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return outPaht;

    }

    /**
     * Same result contract as unzipToDir, but it uses java.util.zip with its default UTF-8 name
     * decoding, creates targetDir first and creates each entry's parent folders itself.
     */
    public static String extractZip(File zipFile, String targetDir) throws Exception {
        InputStream is = null;
        OutputStream os = null;
        java.util.zip.ZipFile zp = null;
        String outPaht = "";
        try {
            File destDir = new File(targetDir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            zp = new java.util.zip.ZipFile(zipFile);
            Enumeration e = zp.entries();
            java.util.zip.ZipEntry entry = null;
            while (e.hasMoreElements()) {
                // 遍历压缩包内文件
                entry = (ZipEntry) e.nextElement();
                String zipName = entry.getName();
                String entryPath = targetDir + "/" + zipName;
                // Every "*" in the path becomes "/", so an entry named "a*b.jpg" is written as
                // b.jpg inside a folder a.
                entryPath = entryPath.replaceAll("\\*", "/");
                if (!isInsideDir(targetDir, new File(entryPath))) {
                    continue;
                }
                // The entry's parent folder is recorded before the entry is written. For
                // "/sd/out/c/01.jpg" it is "/sd/out/c".
                outPaht = entryPath.substring(0, entryPath.lastIndexOf('/'));
                File file = new File(outPaht);
                if(!file.exists()){ //判断存储文件的文件夹是否存在
                    file.mkdirs(); //创建该文件夹
                }
                // A directory entry "c/" leaves a path ending in "/" whose folder mkdirs has just
                // created, so isDirectory is true and no file is written.
                if (new File(entryPath).isDirectory()) {
                    continue;
                }
                is = zp.getInputStream(entry);
                os = new FileOutputStream(entryPath);
                int len = 0;
                byte buffer[] = new byte[1024];
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.close();
                // The streams are nulled after closing so the finally block does not close them a
                // second time.
                os = null;
                is.close();
                is = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Extraction errors are caught and reported as "", while errors from the close calls
            // in finally propagate to the caller.
            outPaht = "";
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (zp != null) {
                zp.close();
            }
        }

        return outPaht;
    }

    /**
     * 解压到指定目录
     */
    public static String extractRar(File rarPath, String dstPath) throws Exception {
        // Holds the folder of the last extracted file; junrar headers are read one by one until
        // nextFileHeader returns null.
        String outPaht = "";
        FileOutputStream os = null;
        Archive a = null;
        try {
            a = new Archive(rarPath);
            FileHeader fh = a.nextFileHeader();
            while (true) {
                if (fh == null) {
                    a.close();
                    // On normal completion the archive is closed here and nulled, so finally does
                    // not close it again.
                    a = null;
                    break;
                }
                if (fh.isDirectory()) { // 文件夹
                    fh = a.nextFileHeader();
                    continue;
                }
                String entrypath = "";
                // Unicode headers are read through their wide-character name; other headers use
                // the plain name string. Both are trimmed of surrounding whitespace.
                if (fh.isUnicode()) {
                    entrypath = fh.getFileNameW().trim();
                } else {
                    entrypath = fh.getFileNameString().trim();
                }
                String filePath;
                // RAR paths may use backslashes, so they are turned into "/" for the containment
                // check. For example, "c\01.jpg" is checked as dstPath + "/c/01.jpg".
                String checkPath = dstPath + "/" + entrypath.replaceAll("\\\\", "/");
                if (!isInsideDir(dstPath, new File(checkPath))) {
                    fh = a.nextFileHeader();
                    continue;
                }
                // The output path is built with the platform separator, and on Android that is
                // "/", so the first branch applies.
                if (File.separator.equals("/")){
                    filePath = dstPath + "/" + entrypath.replaceAll("\\\\", "/");
                    outPaht = filePath.substring(0, filePath.lastIndexOf("/"));

                }else {
                    filePath = dstPath + "/" + entrypath.replaceAll("/", "\\\\");
                    outPaht = filePath.substring(0, filePath.lastIndexOf("\\"));
                }
                File file = new File(outPaht);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
                // An existing file with the same path is overwritten.
                os = new FileOutputStream(new File(filePath));
                a.extractFile(fh, os);
                os.close();
                os = null;
                fh = a.nextFileHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
            outPaht = "";
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            outPaht = "";
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (a != null) {
                try {
                    a.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return outPaht;
    }

    /**
     * Each file becomes a top-level entry named by its file name alone. A repeated name makes
     * putNextEntry throw, which ends the loop, and the exception is only printed.
     */
    public static void zipFiles(File[] files, File zipFileName) {
        byte[] buffer = new byte[1024];
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (int i = 0; i < files.length; i++) {
                FileInputStream fis = new FileInputStream(files[i]);
                out.putNextEntry(new ZipEntry(files[i].getName()));
                String filePath = files[i].getName();
                int len;
                while ((len = fis.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.closeEntry();
                fis.close();
            }
            out.close();
            LogUtils2.log("kwalker", "compress success");
            //文件一个个读入，并写入到压缩文件里面
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void extractAsync(final Handler handler,final File rarSysFile, final String path_text, final String mms_file_name,final String pwd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String outpath = "";
                    // The extractor is chosen by the extension of mms_file_name, not of
                    // rarSysFile. Any other extension leaves outpath "" and is reported as
                    // failure.
                    if (mms_file_name.endsWith(".zip")) {
                        if (!TextUtils.isEmpty(pwd)){
                            // With a password, ZipUtils.extract is used, and the result folder is
                            // the parent of the first file it returns.
                            File[] list_file = ZipUtils.extract(rarSysFile,path_text,pwd);
                            if (list_file != null && list_file.length > 0) {
                               outpath = list_file[0].getParent();
                               LogUtils2.log("kwalker", "path======ZipUtils.unzip===2=====" + outpath);

                            }
                        }else {
                            outpath = ArchiveUtils.unzipToDir(rarSysFile, path_text);
                        }
                    } else if (mms_file_name.endsWith(".rar")) {
                        if (!TextUtils.isEmpty(pwd)){
                            String outDir = path_text;
                            StringBuilder commandbuff = new StringBuilder();
                            // Builds a 7z command line: x extracts with paths, -o sets the output
                            // folder, -p passes the password and -aoa overwrites without
                            // prompting. Each argument is wrapped in single quotes.
                            commandbuff.append("7z x '"+rarSysFile.getAbsolutePath()+"' ");
                            commandbuff.append("'-o"+outDir+"' ");
                            commandbuff.append("'-p"+pwd+"' ");
                            commandbuff.append("-aoa ");
                            int state =  ZipUtils.executeCommand(commandbuff.toString());
                            // Only exit state 0 counts as success; getFirstEntryDir then supplies
                            // the folder.
                            if (state==0){
                                //得到解压后的目录
                                    outpath = ZipUtils.getFirstEntryDir(rarSysFile,path_text);
                                    LogUtils2.log("kwalker", "outPaht======ZipUtils.unRaR========"+outDir);
                            }
                        }else {
                            outpath = ArchiveUtils.extractRar(rarSysFile, path_text);
                        }
                    }
                    // A non-empty folder means success. what 5 carries a CompressFileBean with the
                    // folder and the archive, and what 4 carries nothing.
                    boolean isSuccess = !TextUtils.isEmpty(outpath);
                    Message message = handler.obtainMessage();
                    if (isSuccess) {
                        CompressFileBean compressFileBean = new CompressFileBean();
                        compressFileBean.path = outpath;
                        compressFileBean.file = rarSysFile;
                        message.what = 5;
                        message.obj = compressFileBean;
                    } else {
                        message.what = 4;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // An exception before sendMessage means the handler receives no message.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
