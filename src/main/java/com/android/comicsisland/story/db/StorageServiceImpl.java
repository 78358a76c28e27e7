/*
 * Resolves the reader's chapter cache paths on external storage, reads chapter items back from
 * cached binary files, and fetches content over HTTP when it is not cached. Directory state lives
 * in the two static path fields. initAppRootDir fills them and creates the folders, while the
 * getters fill them lazily, and every chapter path is built from the online cache directory.
 * readChapter first searches the whole-chapter file through getResourceItem, readResourceItem,
 * readHead and readItem, then falls back to a per-item file. The binary readers consume one stream
 * strictly in order, so the header must be read before any item block.
 */
package com.android.comicsisland.story.db;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.peltario.txtreaderlib.file.FileUtils;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.koc.model.ChapterIndex;
import com.peltario.txtreaderlib.net.HttpApiClient;
import com.peltario.txtreaderlib.util.ChapterFiles;
import com.peltario.txtreaderlib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageServiceImpl {
    public static final String defaultUserName = "1234";
    /**
     * Number of fetch attempts queryResourceItemContent makes before it gives up and returns null.
     */
    private static final int MAX_RETRY_TIMES = 5;
    /**
     * Block flags, each a 4-byte int decoded by CharCodec.toInt after a '#' marker: 1 opens the
     * file header in readHead, 2 closes that header, and 3 marks each item block in readItem.
     */
    private static final int FLAG_FILE_HEADER = 1;
    private static final int FLAG_FHEADER_READY = 2;
    private static final int FLAG_ITEM_CACH = 3;

    // 在SD卡上创建文件
    private static String FILEROOT_PATH = "/ComicIsland_story";


    // 用来存放阅读器文件的路径
    private static String appRootDir = null;
    /**
     * Set to the root plus "/.Online"; every chapter path below is built from it, and
     * getSingleChapterKocFilePath reads it directly, so it must be set before that call.
     */
    private static String appOnlineCacheDir = null;

    public static void initRootDir() {
        // Runs the setup on a worker thread, so this returns before the folders exist; a failure
        // is only printed, and getAppRootDir repeats the setup later if the root is still empty.
        new Thread(){
            public void run() {
                try {
                    initAppRootDir();
                }catch (Exception e){
                    e.printStackTrace();
                }
            };
        }.start();
    }

    public static void initAppRootDir() throws Exception {
        // The root is the external storage path plus "/ComicIsland_story"; each folder is created
        // only when missing, so repeating the call creates nothing new.
        appRootDir = getSDCardDir(FILEROOT_PATH);
        if(!FileUtils.isDirectory(appRootDir)){
            FileUtils.makeDirs(appRootDir);
        }

        // 阅读器缓存路径
        appOnlineCacheDir = appRootDir + "/" + ".Online";
        if(!FileUtils.isDirectory(appOnlineCacheDir)){
            FileUtils.makeDirs(appOnlineCacheDir);
        }
    }

    /**
     * app的主目录
     *
     * @return
     */
    public static String getAppRootDir() {
        // An empty root triggers the full setup, whose errors are only printed, so the returned
        // value can still be null.
        if(TextUtils.isEmpty(appRootDir)){
            try {
                initAppRootDir();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return appRootDir;
    }

    /**
     * 章节缓存的主目录
     *
     * @return
     */
    public static String getOnlineCacheDir() {
        // Unlike initAppRootDir, this only builds the path string and creates no folder.
        if (appOnlineCacheDir == null) {
            appOnlineCacheDir = getSDCardDir(FILEROOT_PATH) + "/" + ".Online";
        }
        return appOnlineCacheDir;
    }

    public static String getSDCardDir(String extra) {
        String apkFilePath = null;
        //判断sdcard是否存在
        try{
            //SDCard的目录,一般为 "/mnt/sdcard/"
            File pFile = Environment.getExternalStorageDirectory();
            // Yields null when the storage directory is null or the lookup throws.
            if(null!=pFile){
                apkFilePath=pFile.getAbsolutePath()+extra;
            }
        }catch(Exception e){}
        return apkFilePath;
    }

    /**
     * 阅读器需要的文件保存在sd卡的路径
     *
     * @return
     */
    public static String getFullChapterKocFilePath(String bookid, String chapterid) {
        // Example: bookid "b" and chapterid "c" give <cache>/b/c.koc; an empty bookid is replaced
        // by defaultUserName, so all such chapters share one folder.
        if (appOnlineCacheDir == null) {
            appOnlineCacheDir = getSDCardDir(FILEROOT_PATH) + "/" + ".Online";
        }
        if(TextUtils.isEmpty(bookid)) bookid = StorageServiceImpl.defaultUserName;
        return new StringBuilder(appOnlineCacheDir).append("/").append(bookid).append("/").append(chapterid)
                .append(".koc").toString();
    }

    public static String getKocTempPath(String bookid, String chapterid) {
        if(TextUtils.isEmpty(bookid)) bookid = StorageServiceImpl.defaultUserName;
        // Same layout as the whole-chapter file but with a .temp suffix, e.g. <cache>/b/c.temp.
        return StorageServiceImpl.getOnlineCacheDir() + "/" + bookid + "/" + chapterid + ".temp";
    }

    /**
     * 确保资源文件的目录存在，并返回资源文件的路径
     *
     * @return
     */
    public static String assureSingleChapterKocPath(String bookid, String chapterid, int item_index) {
        if(TextUtils.isEmpty(bookid)) bookid = StorageServiceImpl.defaultUserName;

        // The per-chapter folder is created before the item path is returned, so callers can write
        // the file straight away.
        String item_dir = getSingleChapterKocDirectory(bookid, chapterid);

        if (!FileUtils.isDirectory(item_dir)) {
            FileUtils.makeDirs(item_dir);
        }

        return getSingleChapterKocFilePath(bookid, chapterid, item_index);
    }

    public static String getSingleChapterKocDirectory(String bookid, String chapterid) {
        if(TextUtils.isEmpty(bookid)) bookid = StorageServiceImpl.defaultUserName;
        // The cache directory is read through getOnlineCacheDir, which sets it when still unset.
        return new StringBuilder(getOnlineCacheDir()).append("/").append(bookid).append("/").append(chapterid)
                .append("/").toString();
    }

    public static String getSingleChapterKocFilePath(String bookid, String chapterid, int item_index) {
        if(TextUtils.isEmpty(bookid)) bookid = StorageServiceImpl.defaultUserName;
        // Example: b, c and item 2 give <cache>/b/c/c_2.koc, one file per item inside the chapter
        // folder.
        return new StringBuilder(appOnlineCacheDir).append("/").append(bookid).append("/").append(chapterid)
                .append("/").append(chapterid).append("_").append(item_index).append(".koc").toString();
    }

    /**
     * 返回对应的内容
     *
     * @param chapterid
     * @param itemkey
     * @return
     */
    public static ChapterData readChapter(String bookid, String chapterid, String itemkey, int uIndex) {
        if(TextUtils.isEmpty(bookid)) bookid = StorageServiceImpl.defaultUserName;
        // The whole-chapter file is tried first; a missing file, or an item not found in it, falls
        // through to the per-item file.
        String filepath = StorageServiceImpl.getFullChapterKocFilePath(bookid, chapterid);
        File file = new File(filepath);

        ChapterData item = null;

        if (file.exists()) {
            item = getResourceItem(file, itemkey, uIndex);
            if (item != null) {
                return item;
            }
        }

        // Per-item files are numbered from 1 while uIndex counts from 0, so uIndex 0 reads
        // c_1.koc.
        filepath = StorageServiceImpl.getSingleChapterKocFilePath(bookid, chapterid, uIndex + 1);
        file = new File(filepath);
        if (file.exists()) {
            item = ChapterFiles.readChapterFile(file, itemkey, uIndex);
        }

        return item;
    }

    /**
     * 读取文件
     *
     * @param file
     * @param itemkey
     * @param uIndex
     * @return
     */
    public static ChapterData getResourceItem(File file, String itemkey, int uIndex) {
        // Opens the file, parses it, and closes the stream in finally; an open failure yields
        // null.
        FileInputStream in = null;
        ChapterData item = null;
        try {
            in = new FileInputStream(file);
            item = readResourceItem(in, itemkey, uIndex);
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        return item;
    }

    /**
     * 读取数据
     *
     * @param in
     * @param itemkey
     * @param uIndex
     * @return
     */
    public static ChapterData readResourceItem(InputStream in, String itemkey, int uIndex) {
        ChapterIndex head = readHead(in);
        ChapterData item = null;
        // The header must list the requested key and index before any item is read; otherwise the
        // result is null and no items are scanned.
        if (head != null && head.contains(itemkey, uIndex)) {
            ChapterData temp = readItem(in);
            if (temp != null && temp.index == uIndex) {
                item = temp;
            } else if (temp != null) {
                // Items are scanned in file order until one has the wanted index; a null from
                // readItem means the end of the stream or a bad block, and either ends the search
                // with null.
                while ((temp = readItem(in)) != null) {
                    if (temp.index == uIndex) {
                        item = temp;
                        break;
                    }
                }
            }
        }
        return item;
    }

    /**
     * 解析文件
     *
     * @param in
     * @return
     */
    private static ChapterData readItem(InputStream in) {
        byte[] heads;
        ChapterData item = null;
        try {
            byte[] flag_byte = new byte[1];
            // Each item starts with a marker byte: '$' selects the extended layout and '#' the
            // plain one; any other byte ends parsing with null.
            if (in.read(flag_byte, 0, 1) != -1) {
                boolean is2 = false;
                if (flag_byte[0] == '$') {
                    is2 = true;
                    heads = new byte[10];
                    // For '$', the nine bytes read are '#', the 4-byte flag and four more bytes;
                    // for '#', the eight bytes are the flag and four more. The '$' layout is
                    // therefore one extra leading byte before the same 9-byte block readHead uses.
                    if (in.read(heads, 0, 9) == -1) {
                        return item;
                    }
                } else if (flag_byte[0] == '#') {
                    is2 = false;
                    heads = new byte[9];
                    if (in.read(heads, 0, 8) == -1) {
                        return item;
                    }
                } else {
                    return item;
                }

                boolean flag = is2 ? heads[0] == '#' && CharCodec.toInt(heads[1], heads[2], heads[3], heads[4]) == FLAG_ITEM_CACH
                        : CharCodec.toInt(heads[0], heads[1], heads[2], heads[3]) == FLAG_ITEM_CACH;
                if (flag) {
                    item = new ChapterData();
                    item.index = readInt(in);
                    item.key = readString(in);
                    item.title = readString(in);
                    item.flag = readInt(in);
                    // Only the extended layout carries extraCode and extraText, and flagText is
                    // present only when flag is 1, so the read order here must match the file
                    // layout exactly.
                    if (is2) {
                        item.extraCode = readInt(in);
                        item.extraText = readString(in);
                    }
                    if (item.flag == 1) {
                        item.flagText = readString(in);
                    }

                    // The payload is a 4-byte length followed by that many raw bytes; a huge or
                    // corrupt length raises OutOfMemoryError or another exception, and both become
                    // null below.
                    int length = readInt(in);
                    byte[] data = new byte[length];
                    in.read(data);
                    item.data = data;
                }
            }
        } catch (OutOfMemoryError oome) {
            item = null;
        } catch (Exception ex) {
            item = null;
        }

        return item;
    }

    /**
     * 读取文件头
     *
     * @param in
     * @return
     */
    public static ChapterIndex readHead(InputStream in) {
        ChapterIndex head = null;
        try {
            byte[] flow;
            byte[] flag_byte = new byte[3];
            if (in.read(flag_byte, 0, 3) != -1) {
                // Header layout: "KOC", then a '#' block with flag 1, then id, the comma-separated
                // item indexes, name and a decimal time string, then a '#' block with flag 2 and
                // one more string.
                if (flag_byte[0] == 'K' && flag_byte[1] == 'O' && flag_byte[2] == 'C') {
                    flow = new byte[9];
                    if (in.read(flow, 0, 9) == -1 || flow[0] != '#') {
                        return head;
                    }
                    int header_flag = CharCodec.toInt(flow[1], flow[2], flow[3], flow[4]);
                    if (header_flag == FLAG_FILE_HEADER) {
                        head = new ChapterIndex();
                        head.id = readString(in);
                        head.itemIndexes = readIntArrary(readString(in));
                        head.name = readString(in);
                        String ls = readString(in);
                        // The time is stored as text; a non-numeric value throws, and the catch
                        // below returns null.
                        head.time = Long.parseLong(ls);

                        flow = new byte[9];
                        if (in.read(flow, 0, 9) == -1 || flow[0] != '#') {
                            return null;
                        }

                        int aes_flag = CharCodec.toInt(flow[1], flow[2], flow[3], flow[4]);
                        if (aes_flag == FLAG_FHEADER_READY) {
                            // This last string is read so the stream sits at the first item block
                            // when readResourceItem continues.
                            ls = readString(in);
                        } else {
                            return null;
                        }

                    }
                }
            } else {
                return head;
            }
        } catch (OutOfMemoryError oome) {
            head = null;
        } catch (Exception ex) {
            head = null;
        }
        return head;
    }

    private static String readString(InputStream in) throws IOException {
        byte[] bytes = new byte[2];
        int dataLength = readInt(in);
        // The length prefix counts bytes and each char takes two, so 10 gives 5 chars; a stream
        // that ends mid-string throws IOException.
        dataLength = (dataLength >> 1);// 数据占用的byte 长度

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataLength; i++) {
            if (in.read(bytes, 0, 2) == -1) {
                // 内容出错了
                throw new IOException();
            } else {
                char c = CharCodec.toChar(bytes[0], bytes[1]);
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static int readInt(InputStream in) throws IOException {
        byte[] bytes = new byte[4];
        if (in.read(bytes, 0, 4) == -1) {
            // 内容出错了
            throw new IOException();
        }
        // Combines four bytes through CharCodec.toInt; a stream already at its end throws instead
        // of returning a value.
        int param = CharCodec.toInt(bytes[0], bytes[1], bytes[2], bytes[3]);
        return param;
    }

    private static int[] readIntArrary(String intArraryString) {
        int[] intArray = null;

        if (StringUtils.isEmpty(intArraryString)) {
            // 空字符串时返回null
        } else {
            // 以逗号分隔的整数，无法解析的项记为-1
            String[] baseIntString = intArraryString.split("\\,");
            // Example: "1,2,x" gives {1, 2, -1}, so positions stay aligned with the source list.
            intArray = new int[baseIntString.length];
            for (int i = 0; i < intArray.length; i++) {
                try {
                    intArray[i] = Integer.parseInt(baseIntString[i]);
                } catch (Exception e) {
                    intArray[i] = -1;
                }
            }
        }

        return intArray;
    }

    /**
     * 请求的内容
     *
     * @param itemkey
     * @param context
     * @return
     */
    public static byte[] queryResourceItemContent(String itemkey,Context context) {
        byte[] content = null;
        if (itemkey != null) {
            // Makes up to five synchronous fetches with no pause between them. The first success
            // returns its payload as bytes, while five failures or a null key return null.
            HttpApiClient instance = new HttpApiClient(context,true);
            HttpApiClient.ApiResult result;
            for (int i = 0; i < MAX_RETRY_TIMES; i++) {
                result = instance.fetchSync(itemkey, null, null);
                if (result.isSuccess()) {
                    content = (byte[]) result.payload;
                    break;
                }
            }
        }
        return content;
    }
}
