/*
 * Static file-system helpers over java.io.File: existence checks, renaming, creating directories,
 * several ways of deleting, copying, writing a stream to a file, reading a whole file, and a
 * registry of temporary files. createTempFile records each file it creates in a shared static
 * list, and deleteTempFiles deletes those files and empties the list. Many helpers report failure
 * as false or null rather than throwing.
 */
package com.peltario.txtreaderlib.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class FileUtils {
    private static List<File> tempFiles = new ArrayList();
    public static String rootPath = "/sdcard/";

    /**
     * Only a leading '.' is replaced by NowDir, so ("/books", "./a.txt") gives "/books/a.txt". A
     * path starting with '.' and a null NowDir gives null, and any other path comes back as a new
     * copy. filePath must be non-empty.
     */
    public static String resolvePath(String NowDir, String filePath) {
        if (filePath == null) {
            return null;
        }
        if (filePath.charAt(0) == '.') {
            if (NowDir != null) {
                return String.valueOf(NowDir) + filePath.substring(1);
            }
            return null;
        }
        return new String(filePath);
    }

    public static String readString(String filepath) {
        return null;
    }

    public static String getRootPath() {
        return null;
    }

    public static String getPathOf(String filename) {
        return null;
    }

    /**
     * Returns false for a null path rather than throwing.
     */
    public static boolean isFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Won't overwrite: renames only when the source exists and the destination does not, and any
     * exception becomes false.
     */
    public static boolean renameFile(String src_path, String dest_path) {
        try {
            File dest = new File(dest_path);
            File src = new File(src_path);
            if (src.exists() && !dest.exists()) {
                return src.renameTo(dest);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDirectory(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.isDirectory() && file.exists()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * File.mkdirs returns false when the directory already exists, so false does not always mean
     * failure.
     */
    public static boolean makeDirs(String path) {
        return new File(path).mkdirs();
    }

    /**
     * A missing path or a regular file gives false; a directory whose listing comes back null
     * counts as empty.
     */
    public static boolean isEmptyDirectory(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
            if (f.isDirectory()) {
                File[] filelist = f.listFiles();
                if (filelist != null && filelist.length != 0) {
                    return false;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true whenever the walk does not throw; the walk does not report single delete
     * failures.
     */
    public static boolean deletePath(String path) {
        try {
            deleteRecursively(new File(path));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes only the regular files directly inside the directory; subdirectories and their
     * contents stay.
     */
    public static boolean deleteFilesIn(File file) {
        if (file != null) {
            try {
                if (file.isDirectory()) {
                    for (File f : file.listFiles()) {
                        if (f.isFile()) {
                            f.delete();
                        }
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * With a null, empty or "*" keyword, every regular file in the tree is deleted; otherwise a
     * file is deleted only when the keyword, compared ignoring case, ends its absolute path.
     * indexOf finds the first occurrence, so for "/x.txt/a.txt" with ".txt" the index is 2, not
     * the end, and the file is kept. Directories themselves are not deleted.
     */
    public static void deleteFilesMatching(File file, String keyword) {
        File[] fileList;
        if (file.exists()) {
            if (file.isFile()) {
                if (keyword != null && keyword.length() != 0 && !keyword.equals("*")) {
                    String pathString = file.getAbsolutePath();
                    int index = pathString.toLowerCase().indexOf(keyword.toLowerCase());
                    if (index > -1 && index == file.getAbsolutePath().length() - keyword.length()) {
                        file.delete();
                        return;
                    }
                    return;
                }
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                fileList = file.listFiles();
                for (int ii2 = 0; ii2 < fileList.length; ii2++) {
                    deleteFilesMatching(fileList[ii2], keyword);
                }
            }
        }
    }

    /**
     * Deletes the children before their directory, because File.delete removes only empty
     * directories.
     */
    private static void deleteRecursively(File path) {
        File[] fileList;
        if (path.exists()) {
            if (path.isFile()) {
                path.delete();
                return;
            }
            if (path.isDirectory()) {
                fileList = path.listFiles();
                for (int ii = 0; ii < fileList.length; ii++) {
                    deleteRecursively(fileList[ii]);
                }
                path.delete();
            }
        }
    }

    public static void deleteFile(String filename) {
        new File(filename).delete();
    }

    /**
     * Runs on a new thread and returns at once, so the caller can't tell when or whether the
     * deleting finished. Only direct children whose names contain keyword are tried, and
     * File.delete can't remove a subdirectory that isn't empty.
     */
    public static void deleteFilesContaining(final String path, final String keyword) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    File[] fileList = file.listFiles();
                    for (int ii = 0; ii < fileList.length; ii++) {
                        File temp = fileList[ii];
                        if (temp.getName().contains(keyword)) {
                            temp.delete();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Copies only when oldPath is a regular file. With replace false an existing newPath is
     * overwritten; with replace true the copy happens only when no file exists at newPath. Data
     * moves in 32 KB chunks, then the copy's modification time is set to now; any exception gives
     * false.
     */
    public static boolean copyFile(String oldPath, String newPath, boolean replace) {
        InputStream inStream;
        FileOutputStream fs;
        if (isFile(oldPath) && (!replace || !isFile(newPath))) {
            try {
                inStream = new FileInputStream(oldPath);
                File f = new File(newPath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[32768];
                int tempLen = 0;
                while (true) {
                    int bytesum = inStream.read(buffer);
                    if (bytesum == -1) {
                        break;
                    }
                    tempLen += bytesum;
                    fs.write(buffer, 0, bytesum);
                }
                inStream.close();
                fs.close();
                f.setLastModified(Calendar.getInstance().getTimeInMillis());
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Uses the same replace rule as copyFile: with replace true an existing target file makes it
     * return false, and with replace false the target is overwritten. On success the input stream
     * is read to the end and closed.
     */
    public static boolean writeStreamToFile(InputStream inStream, String targetFilePath, boolean replace) {
        FileOutputStream fs;
        if (inStream == null || (replace && isFile(targetFilePath))) {
            return false;
        }
        try {
            File f = new File(targetFilePath);
            if (!f.exists()) {
                f.createNewFile();
            }
            fs = new FileOutputStream(targetFilePath);
            byte[] buffer = new byte[32768];
            int tempLen = 0;
            while (true) {
                int bytesum = inStream.read(buffer);
                if (bytesum == -1) {
                    break;
                }
                tempLen += bytesum;
                fs.write(buffer, 0, bytesum);
            }
            inStream.close();
            fs.close();
            f.setLastModified(Calendar.getInstance().getTimeInMillis());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sizes the array from file.length() and loops, since read may return fewer bytes than asked
     * for. Catching Error also turns an OutOfMemoryError from a very large file into null.
     */
    public static byte[] readBytes(File file) {
        try {
            byte[] bytes = new byte[(int) file.length()];
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            int size = 0;
            while (size < bytes.length) {
                size += raf.read(bytes, size, bytes.length - size);
            }
            raf.close();
            return bytes;
        } catch (Exception e) {
            return null;
        } catch (Error e2) {
            return null;
        }
    }

    public static void deleteTempFiles() {
        for (File file : tempFiles) {
            file.delete();
        }
        tempFiles.clear();
    }

    public static File createTempFile(String prefix, String suffix) throws IOException {
        File file = File.createTempFile(prefix, suffix);
        tempFiles.add(file);
        return file;
    }

    /**
     * rootPath already ends with '/', so name is appended directly; "a.txt" gives "/sdcard/a.txt".
     */
    public static File getRootFile(String name) {
        return new File(String.valueOf(rootPath) + name);
    }

    /**
     * Takes the text after the last '/' and before the first '.', so "dir/a.b.txt" gives "a".
     * split drops trailing empty segments, so "a/b/" gives "b", and a name starting with '.' gives
     * "".
     */
    public static String getBaseName(String filename) {
        String[] segs = filename.split("\\/");
        String filename2 = segs[segs.length - 1];
        if (filename2 != null && filename2.length() > 0 && (segs = filename2.split("\\.")).length > 0) {
            return segs[0];
        }
        return filename2;
    }

    /**
     * Renames only when the names differ, the original exists and the new name is free; otherwise
     * it prints a console message or does nothing, and reports nothing back.
     */
    public static void renameFileInDir(String dir, final String oriFileName, final String newFileName) {
        if (!oriFileName.equals(newFileName)) {
            File oriFile = new File(String.valueOf(dir) + "/" + oriFileName);
            File newFile = new File(String.valueOf(dir) + "/" + newFileName);
            if (oriFile.exists()) {
                if (newFile.exists()) {
                    System.out.println(String.valueOf(newFileName) + "已经存在！");
                    return;
                } else {
                    oriFile.renameTo(newFile);
                    return;
                }
            }
            return;
        }
        System.out.println("新文件名和旧文件名相同...");
    }
}
