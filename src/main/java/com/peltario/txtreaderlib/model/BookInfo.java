/*
 * Turns book records from a JSON array into BookInfo objects with their BookVolume lists, and
 * copies a parsed book into the reader's own BookInfo record. parseBook turns a JSON string into
 * an array and passes it to parseBookObject, which reads only the first element. parseBookList
 * reads every element with the same field mapping. Both use parseIntOrDefault for numeric fields
 * that may be missing or arrive as empty strings. buildChapterData then takes a parsed book, asks
 * ReaderFacade for a stored position record, and fills that record from the book's fields and its
 * first volume.
 */
package com.peltario.txtreaderlib.model;

import android.content.Context;

import com.peltario.txtreaderlib.file.book.model.TitleFormatter;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.PageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and mutable. The parsers write them directly, and any field whose key is
 * absent from the JSON keeps the initial value set here.
 */
public class BookInfo {
    public static final int TYPE_FREE = 0;
    public static final int TYPE_PAID = 1;
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;
    public String bookId;
    public String name;
    public String bookPic = "t";
    public String subTitle;
    public String tagline;
    public String author;
    public String category;
    public String channel;
    /**
     * The parsers store 0 when the "es" value is "e" in either letter case, and 1 otherwise.
     */
    public int esFlag;
    public int viewCount;
    public String statusText;
    public String summary;
    /**
     * Holds 1 or 0, and isSerial tests for 1. The parsers store 1 when "isc" is missing, empty or
     * equal to 1.
     */
    public int serialStatus;
    public long publishTime;
    public String freeMark;
    public String updatedAt;
    public float star;
    public String coverUrl;
    public String siteUrl;
    public String wordRevision;
    public String editStatus;
    public String briefSummary;
    public boolean isOriginal;
    public boolean isWriting;
    /**
     * Starts as an empty list, so size() can be called before any parse. The parsers replace it
     * only when the record has a "vs" array.
     */
    public BookVolumeList volumes = new BookVolumeList();// 卷列表
    public String lastUpdateTime;
    public boolean isFree;
    public int copyrightType;
    public String buttonText;
    public int copyrightStatus;
    public int mainOid;
    public String wordId;
    public String headId;
    public String chapterHeadId;
    public String chapterWordId;
    public String chapterWordChildId;
    public int maxVolume;
    public boolean isPinned;
    public boolean hasLoaded;
    public int paid;
    public int ibvo;

    public BookInfo() {
        this.esFlag = 0;
        this.serialStatus = 0;
    }

    /**
     * The parameter names differ from the fields they fill: info goes to category and sizeInfo
     * goes to statusText. bookId and volumes keep their initial values.
     */
    public BookInfo(String name, String author, String info, int esFlag, String sizeInfo, String summary, int serialStatus, String freeMark, String coverUrl) {
        this.name = name;
        this.author = author;
        this.category = info;
        this.esFlag = esFlag;
        this.statusText = sizeInfo;
        this.summary = summary;
        this.serialStatus = serialStatus;
        this.freeMark = freeMark;
        this.coverUrl = coverUrl;
    }

    public boolean isSerial() {
        if (this.serialStatus == 1)
            return true;
        else
            return false;
    }

    /**
     * Reads the value as a string so that numeric and string JSON values both parse; for example,
     * "bs":"2048" and "bs":2048 both give 2048. A missing key raises JSONException and an empty
     * string skips parsing, and both return defValule. A non-numeric string throws
     * NumberFormatException, which is not caught here and goes to the caller's handler.
     */
    private static int parseIntOrDefault(JSONObject json, String key, Integer defValule) {
        int ret;
        try {
            String s = json.getString(key);
            if (s != null && s.length() != 0) {
                ret = Integer.parseInt(s);
            } else {
                ret = defValule;
            }
        } catch (JSONException exc) {
            ret = defValule;
        }
        return ret;
    }

    /**
     * Only element 0 of the array is read, and null or empty input returns null. Any missing
     * required key ("bn", "sm", "fm", "bt", "bid", "au", "es", "wrvd", "chn", "isor", "iswr",
     * "vlut", "bp", "vct", "uat") or bad number falls into the outer catch, and the whole result
     * is null.
     */
    public static BookInfo parseBookObject(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                BookInfo cloudbook = new BookInfo();
                JSONObject json = jsonArray.getJSONObject(0);
                cloudbook.statusText = FileItem.formatSize(parseIntOrDefault(json, "bs", 0));
                cloudbook.name = TitleFormatter.format(json.getString("bn"));
                cloudbook.summary = json.getString("sm");
                cloudbook.freeMark = json.getString("fm");
                cloudbook.category = json.getString("bt");
                // A missing or empty "isc" defaults to 1, so such a book counts as serial.
                // "isc":"0" or "isc":"3" both give 0.
                cloudbook.serialStatus = parseIntOrDefault(json, "isc", 1) == 1 ? 1 : 0;
                cloudbook.bookId = json.getString("bid");
                cloudbook.author = json.getString("au");
                // "es" is required here because getString throws when it is absent. The same raw
                // string is stored again in editStatus further down.
                String esValue = json.getString("es");
                if (esValue != null && esValue.equalsIgnoreCase("e")) {
                    cloudbook.esFlag = 0;
                } else {
                    cloudbook.esFlag = 1;
                }
                cloudbook.wordRevision = json.getString("wrvd");
                cloudbook.channel = json.getString("chn");
                cloudbook.isOriginal = json.getInt("isor") == 1 ? true : false;
                cloudbook.isWriting = json.getInt("iswr") == 1 ? true : false;
                cloudbook.lastUpdateTime = json.getString("vlut");
                cloudbook.bookPic = json.getString("bp");
                cloudbook.viewCount = json.getInt("vct");
                cloudbook.updatedAt = json.getString("uat");
                // From here on each key is optional and is read only when has() finds it, so an
                // absent key leaves its field at the initial value.
                if (json.has("cprt"))
                    cloudbook.copyrightType = json.getInt("cprt");
                if (json.has("bton"))
                    cloudbook.buttonText = json.getString("bton");
                // Appending "" first turns the value into its string form, so a JSON number and a
                // numeric string both parse.
                if (json.has("cprs"))
                    cloudbook.copyrightStatus = Integer.parseInt(json.get("cprs") + "");
                if (json.has("moid"))
                    cloudbook.mainOid = json.getInt("moid");
                if (json.has("woid"))
                    cloudbook.wordId = json.getString("woid");
                if (json.has("heid"))
                    cloudbook.headId = json.getString("heid");
                if (json.has("cheid"))
                    cloudbook.chapterHeadId = json.getString("cheid");
                if (json.has("cwoid"))
                    cloudbook.chapterWordId = json.getString("cwoid");
                if (json.has("cwochid"))
                    cloudbook.chapterWordChildId = json.getString("cwochid");
                if (json.has("dput"))
                    cloudbook.publishTime = StringUtils.parseTime(json.getString("dput"));
                // "es" and "sm" were both read unconditionally above, so these checks always pass
                // when execution reaches them. editStatus receives the raw "es" string and
                // briefSummary receives the same text as summary.
                if (json.has("es"))
                    cloudbook.editStatus = json.getString("es");
                if (json.has("sm"))
                    cloudbook.briefSummary = json.getString("sm");
                if (json.has("vs")) {
                    JSONArray array = json.getJSONArray("vs");
                    BookVolumeList list = new BookVolumeList();
                    for (int i = 0; i < array.length(); i++) {
                        // Each volume has its own try block, so a bad or empty entry is skipped
                        // while the other volumes and the book still parse.
                        try {
                            JSONObject jsonVolume = array.getJSONObject(i);
                            if (jsonVolume.length() > 0) {
                                BookVolume volume = new BookVolume();
                                volume.volumeName = jsonVolume.getString("vn");
                                volume.extension = jsonVolume.getString("ext");
                                volume.wordCount = parseIntOrDefault(jsonVolume, "ws", 0);
                                volume.size = parseIntOrDefault(jsonVolume, "bs", 0);
                                // downloadType tolerates a missing "isc" by defaulting to 1.
                                // chapterCount below reads "isc" with getInt, though, so a volume
                                // without it throws there and is dropped. For example, "oid":1
                                // gives index 0 and "isc":9 gives chapterCount 10.
                                volume.downloadType = parseIntOrDefault(jsonVolume, "isc", 1) == 1 ? 1 : 0;
                                volume.volumeId = jsonVolume.getString("vid");
                                // 索引从零开始
                                volume.index = jsonVolume.getInt("oid") - 1;
                                //总章数为最大下标+1
                                volume.chapterCount = jsonVolume.getInt("isc") + 1;
                                volume.versionType = jsonVolume.getString("bvt");
                                list.add(volume);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // This runs only when "vs" exists. An array that holds only bad or empty
                    // entries still replaces the default with an empty list.
                    cloudbook.volumes = list;
                }
                return cloudbook;
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Catches Throwable, so malformed JSON text or any failure further down returns null instead
     * of throwing.
     */
    public static BookInfo parseBook(String jsonString) {
        try {
            JSONArray array = new JSONArray(jsonString);
            return parseBookObject(array);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Never returns null: null or empty input gives an empty list. A single try surrounds the
     * whole loop, so the first element that fails stops parsing and the books already added are
     * returned; a bad third element, for example, leaves two books.
     */
    public static List<BookInfo> parseBookList(JSONArray array) {
        ArrayList list = new ArrayList();

        try {
            if (array != null && array.length() > 0) {
                for (int exc = 0; exc < array.length(); ++exc) {
                    BookInfo cloudbook = new BookInfo();
                    JSONObject json = array.getJSONObject(exc);
                    cloudbook.statusText = FileItem.formatSize(parseIntOrDefault(json, "bs", 0));
                    cloudbook.name = TitleFormatter.format(json.getString("bn"));
                    cloudbook.summary = json.getString("sm");
                    cloudbook.freeMark = json.getString("fm");
                    cloudbook.category = json.getString("bt");
                    cloudbook.serialStatus = parseIntOrDefault(json, "isc", 1) == 1 ? 1 : 0;
                    cloudbook.bookId = json.getString("bid");
                    cloudbook.author = json.getString("au");
                    String score = json.getString("es");
                    if (score != null && score.equalsIgnoreCase("e")) {
                        cloudbook.esFlag = 0;
                    } else {
                        cloudbook.esFlag = 1;
                    }

                    cloudbook.wordRevision = json.getString("wrvd");
                    cloudbook.channel = json.getString("chn");
                    cloudbook.isOriginal = json.getInt("isor") == 1;
                    cloudbook.isWriting = json.getInt("iswr") == 1;
                    cloudbook.lastUpdateTime = json.getString("vlut");
                    cloudbook.bookPic = json.getString("bp");
                    cloudbook.viewCount = json.getInt("vct");
                    cloudbook.updatedAt = json.getString("uat");
                    if (json.has("cprt")) {
                        cloudbook.copyrightType = json.getInt("cprt");
                    }

                    if (json.has("bton")) {
                        cloudbook.buttonText = json.getString("bton");
                    }

                    if (json.has("cprs")) {
                        cloudbook.copyrightStatus = json.getInt("cprs");
                    }

                    if (json.has("moid")) {
                        cloudbook.mainOid = json.getInt("moid");
                    }

                    if (json.has("woid")) {
                        cloudbook.wordId = json.getString("woid");
                    }

                    if (json.has("heid")) {
                        cloudbook.headId = json.getString("heid");
                    }

                    if (json.has("cheid")) {
                        cloudbook.chapterHeadId = json.getString("cheid");
                    }

                    if (json.has("cwoid")) {
                        cloudbook.chapterWordId = json.getString("cwoid");
                    }

                    if (json.has("cwochid")) {
                        cloudbook.chapterWordChildId = json.getString("cwochid");
                    }

                    if (json.has("dput")) {
                        cloudbook.publishTime = StringUtils.parseTime(json.getString("dput"));
                    }

                    if (json.has("es")) {
                        cloudbook.editStatus = json.getString("es");
                    }

                    if (json.has("sm")) {
                        cloudbook.briefSummary = json.getString("sm");
                    }

                    if (json.has("vs")) {
                        JSONArray array2 = json.getJSONArray("vs");
                        BookVolumeList list2 = new BookVolumeList();
                        // This uses the same volume mapping and per-entry skipping as
                        // parseBookObject. The two copies need to change together so that single
                        // and list results stay alike.
                        for (int i = 0; i < array2.length(); ++i) {
                            try {
                                JSONObject jsonVolume = array2.getJSONObject(i);
                                if (jsonVolume.length() > 0) {
                                    BookVolume volume = new BookVolume();
                                    volume.volumeName = jsonVolume.getString("vn");
                                    volume.extension = jsonVolume.getString("ext");
                                    volume.wordCount = parseIntOrDefault(jsonVolume, "ws", 0);
                                    volume.size = parseIntOrDefault(jsonVolume, "bs", 0);
                                    volume.downloadType = parseIntOrDefault(jsonVolume, "isc", 1) == 1 ? 1 : 0;
                                    volume.volumeId = jsonVolume.getString("vid");
                                    volume.index = jsonVolume.getInt("oid") - 1;
                                    volume.chapterCount = jsonVolume.getInt("isc") + 1;
                                    volume.versionType = jsonVolume.getString("bvt");
                                    list2.add(volume);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        cloudbook.volumes = list2;
                    }
                    list.add(cloudbook);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Reads everything from the cloudbook argument, not from this instance, and fills the record
     * that ReaderFacade.getPosition returns for fileSafeName and the book id. Any exception
     * returns null, including a non-numeric bookId in Integer.parseInt or Long.parseLong, or a
     * null record from getPosition.
     */
    public com.peltario.txtreaderlib.viewer.model.BookInfo buildChapterData(Context context, BookInfo cloudbook, String fileSafeName, BookUrl url) {
        com.peltario.txtreaderlib.viewer.model.BookInfo bookinfo = null;

        try {
            // When StringUtils.isEmpty reports the name empty, it is replaced by "", so the lookup
            // and the path below use an empty segment.
            if (StringUtils.isEmpty(fileSafeName)) {
                fileSafeName = "";
            }
            bookinfo = ReaderFacade.peekInstance().getPosition(fileSafeName, cloudbook.bookId);
            // For example, database path "/db", fileSafeName "s1" and name "Foo" give
            // "/db/s1/Foo.kot", which PathPair.join then combines with "0".
            String e = ReaderFacade.getInstance().getDatabasePath() + "/" + fileSafeName + "/" + cloudbook.name + ".kot";
            String totalPark = PathPair.join(e, "0");
            // A url from the caller is used as it is. Otherwise a new BookUrl is built for the
            // joined path with an empty PageContent, and its last-read date is refreshed.
            if (url != null) {
                bookinfo.bookUrl = url;
            } else {
                bookinfo.bookUrl = new BookUrl(totalPark);
                bookinfo.bookUrl.content = new PageContent();
                bookinfo.bookUrl.refreshLastReadDate();
            }

            bookinfo.bookId = Integer.parseInt(cloudbook.bookId);
            bookinfo.bookKey = cloudbook.name;
            bookinfo.fileType = cloudbook.freeMark;
            bookinfo.charset = PathPair.parse(bookinfo.bookUrl.url).secondaryPath;
            bookinfo.filePath = cloudbook.lastUpdateTime;
            bookinfo.bookUrl.readCount = Long.parseLong(cloudbook.bookId);
            bookinfo.bookName = cloudbook.bookPic;
            bookinfo.charset = Integer.toString(0);
            bookinfo.freeFlag = cloudbook.isWriting ? "1" : "0";
            bookinfo.version = cloudbook.wordRevision;
            bookinfo.chapterIndex = cloudbook.viewCount + "";
            bookinfo.subtitle = cloudbook.updatedAt;
            bookinfo.lastReadTime = cloudbook.editStatus;
            bookinfo.author = cloudbook.wordId + "";
            bookinfo.coverUrl = cloudbook.headId;
            bookinfo.description = cloudbook.chapterHeadId;
            bookinfo.category = cloudbook.chapterWordId;
            bookinfo.status = cloudbook.chapterWordChildId;
            bookinfo.fileSize = cloudbook.copyrightStatus;
            bookinfo.updateTime = cloudbook.publishTime;
            // Only the first volume is used. When there are no volumes, note, anchor and endIndex
            // keep whatever getPosition returned.
            if (cloudbook.volumes != null && cloudbook.volumes.size() > 0) {
                BookVolume volume = cloudbook.volumes.get(0);
                bookinfo.note = volume.volumeId;// 当前卷唯一标识
                bookinfo.anchor = volume.volumeName;// 当前卷名称
                bookinfo.endIndex = volume.chapterCount + "";
            }
        } catch (Exception ignored) {
            bookinfo = null;
        }

        return bookinfo;
    }
}
