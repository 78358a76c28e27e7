/*
 * Maps extension names, compared case-insensitively, to readers, parsers, image decoders and
 * category numbers, and sorts extensions into document, web and archive-or-comic groups. The
 * factories route by extension: text-like formats get a reader wrapping a BinaryReader, while
 * container formats are built with no reader. The group predicates back FormatFileFilter.
 * findPreviousEntry and findNextEntry combine that filter with DirectoryListing to step to the
 * neighbouring supported file in the same folder. isRarFile and isZipFile inspect file content
 * rather than the name.
 */
package com.peltario.txtreaderlib.file;

import com.peltario.txtreaderlib.composite.ChmFile;
import com.peltario.txtreaderlib.composite.CompositeFile;
import com.peltario.txtreaderlib.composite.Epub2File;
import com.peltario.txtreaderlib.composite.HtmlReader;
import com.peltario.txtreaderlib.composite.KebReader;
import com.peltario.txtreaderlib.composite.KocReader;
import com.peltario.txtreaderlib.composite.RarReader;
import com.peltario.txtreaderlib.composite.TextReader;
import com.peltario.txtreaderlib.composite.UmdReader;
import com.peltario.txtreaderlib.composite.ZipReader;
import com.peltario.txtreaderlib.file.reader.parser.BookDocument;
import com.peltario.txtreaderlib.file.reader.parser.ChmParser;
import com.peltario.txtreaderlib.file.reader.parser.EpubParser;
import com.peltario.txtreaderlib.file.reader.parser.HtmlParser;
import com.peltario.txtreaderlib.file.reader.parser.WebsiteParser;
import com.peltario.txtreaderlib.reader.parser.zip.BitmapDecoder;
import com.peltario.txtreaderlib.reader.parser.zip.BookTheme;
import com.peltario.txtreaderlib.reader.parser.zip.DirImageDecoder;
import com.peltario.txtreaderlib.reader.parser.zip.RarImageDecoder;
import com.peltario.txtreaderlib.reader.parser.zip.UmdImageDecoder;
import com.peltario.txtreaderlib.reader.parser.zip.ZipImageDecoder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileFormats {

    public static CompositeFile createReader(String ext)
    {
        // Only extensions isTextFormat accepts get a DefaultReaderCallback; the rest pass null,
        // which sends createReaderFor to its container branch. E.g. "txt" yields a TextReader,
        // "zip" a ZipReader, and "pdf" matches neither branch and yields null.
        return createReaderFor(ext, isTextFormat(ext) ? new DefaultReaderCallback() : null);
    }

    /**
     * The tests run in order and the first match wins, so an extension listed in several groups
     * takes the earliest. Thus "epub" is 4, "html" and "chm" are 1, "umd", "zip" and "rar" are 2,
     * "cbz" and "png" are 3, and anything unlisted is 0.
     */
    public static int getCategory(String extension)
    {
        int category = 0;

        if (extension.equalsIgnoreCase(EPUB_EXT))
        {
            category = 4;
        }
        else if (extension.equalsIgnoreCase(XHTML_EXT) || extension.equalsIgnoreCase(HTML_EXT) || extension.equalsIgnoreCase(HTM_EXT) || extension.equalsIgnoreCase(WEBSITE_EXT) || extension.equalsIgnoreCase(CHM_EXT) || extension.equalsIgnoreCase(EPUB_EXT))
        {
            category = 1;
        }
        else if (extension.equalsIgnoreCase(TXT_EXT) || extension.equalsIgnoreCase(LOG_EXT) || extension.equalsIgnoreCase(UMD_EXT) || extension.equalsIgnoreCase(CHM_EXT) || extension.equalsIgnoreCase(HTML_EXT) || extension.equalsIgnoreCase(HTM_EXT) || extension.equalsIgnoreCase(XHTML_EXT) || extension.equalsIgnoreCase(XML_EXT) || extension.equalsIgnoreCase(KEB_EXT) || extension.equalsIgnoreCase(RAR_EXT) || extension.equalsIgnoreCase(ZIP_EXT) || extension.equalsIgnoreCase(EPUB2_EXT) || extension.equalsIgnoreCase(KOC_EXT))
        {
            category = 2;
        }
        else if (extension.equalsIgnoreCase(BMP_EXT) || extension.equalsIgnoreCase(JPG_EXT) || extension.equalsIgnoreCase(JPEG_EXT) || extension.equalsIgnoreCase(GIF_EXT) || extension.equalsIgnoreCase(PNG_EXT) || extension.equalsIgnoreCase(DIR_EXT) || extension.equalsIgnoreCase(UMD_EXT) || extension.equalsIgnoreCase(ZIP_EXT) || extension.equalsIgnoreCase(RAR_EXT) || extension.equalsIgnoreCase(CBR_KIND) || extension.equalsIgnoreCase(CBZ_EXT))
        {
            category = 3;
        }

        return category;
    }

    /**
     * Covers exactly the extensions for which createReaderFor builds a reader when handed a
     * non-null BinaryReader.
     */
    private static boolean isTextFormat(String ext)
    {
        boolean result = false;

        result = (ext.equalsIgnoreCase(TXT_EXT)) || (ext.equalsIgnoreCase(LOG_EXT)) || (ext.equalsIgnoreCase(UMD_EXT)) || (ext.equalsIgnoreCase(HTML_EXT)) || (ext.equalsIgnoreCase(HTM_EXT)) || (ext.equalsIgnoreCase(XHTML_EXT)) || (ext.equalsIgnoreCase(XML_EXT)) || (ext.equalsIgnoreCase(KEB_EXT));

        return result;
    }

    /**
     * With a non-null reader, only text, log, UMD, markup and KEB extensions produce a result;
     * with a null reader, only CHM, RAR, ZIP, EPUB2 and KOC do. So passing a reader for "chm"
     * returns null, and a null ext always gives null.
     */
    public static CompositeFile createReaderFor(String ext, BinaryReader reader)
    {
        CompositeFile result = null;
        if (ext != null)
        {
            if (reader != null)
            {
                if ((ext.equalsIgnoreCase(TXT_EXT)) || (ext.equalsIgnoreCase(LOG_EXT)))
                {
                    result = new TextReader(reader);
                } else if (ext.equalsIgnoreCase(UMD_EXT))
                {
                    result = new UmdReader(reader);
                } else if ((ext.equalsIgnoreCase(HTML_EXT)) || (ext.equalsIgnoreCase(HTM_EXT)) || (ext.equalsIgnoreCase(XHTML_EXT)) || (ext.equalsIgnoreCase(XML_EXT)))
                {
                    result = new HtmlReader(reader);
                } else if (ext.equalsIgnoreCase(KEB_EXT))
                {
                    result = new KebReader(reader);
                }
            }
            else if (ext.equalsIgnoreCase(CHM_EXT))
            {
                result = new ChmFile();
            } else if (ext.equalsIgnoreCase(RAR_EXT))
            {
                result = new RarReader();
            } else if (ext.equalsIgnoreCase(ZIP_EXT))
            {
                result = new ZipReader();
            } else if (ext.equalsIgnoreCase(EPUB2_EXT))
            {
                result = new Epub2File();
            } else if (ext.equalsIgnoreCase(KOC_EXT))
            {
                result = new KocReader();
            }
        }
        return result;
    }

    public static BookDocument createParser(String ext)
    {
        // Always supplies a reader, so calls made through here pass the null check in
        // createParserFor.
        return createParserFor(ext, new DefaultReaderCallback());
    }

    /**
     * Only the HTML family hands the reader to its parser. The website, CHM and EPUB parsers are
     * built without it, but the reader must still be non-null to get past the check.
     */
    public static BookDocument createParserFor(String ext, BinaryReader reader)
    {
        BookDocument result = null;

        if ((ext != null) && (reader != null))
        {
            if ((ext.equalsIgnoreCase(XHTML_EXT)) || (ext.equalsIgnoreCase(HTML_EXT)) || (ext.equalsIgnoreCase(HTM_EXT)))
            {
                result = new HtmlParser(reader);
            } else if (ext.equalsIgnoreCase(WEBSITE_EXT))
            {
                result = new WebsiteParser();
            } else if (ext.equalsIgnoreCase(CHM_EXT))
            {
                result = new ChmParser();
            } else if (ext.equalsIgnoreCase(EPUB_EXT))
            {
                result = new EpubParser();
            }
        }

        return result;
    }

    public static BookTheme createImageDecoder(String ext)
    {
        return createImageDecoderFor(ext, new DefaultReaderCallback());
    }

    /**
     * Returns null for a null ext or reader, or for an extension outside these groups.
     */
    public static BookTheme createImageDecoderFor(String ext, BinaryReader reader)
    {
        BookTheme result = null;

        if ((ext != null) && (reader != null))
        {
            // The five plain image types all share one BitmapDecoder over the reader.
            if ((ext.equalsIgnoreCase(BMP_EXT)) || (ext.equalsIgnoreCase(JPG_EXT)) || (ext.equalsIgnoreCase(JPEG_EXT)) || (ext.equalsIgnoreCase(GIF_EXT)) || (ext.equalsIgnoreCase(PNG_EXT)))
            {
                result = new BitmapDecoder(reader);
            } else if (ext.equalsIgnoreCase(DIR_EXT))
            {
                result = new DirImageDecoder();
            } else if (ext.equalsIgnoreCase(UMD_EXT))
            {
                result = new UmdImageDecoder(reader);
            } else if (ext.equalsIgnoreCase(ZIP_EXT))
            {
                // ZIP and CBZ both map to ZipImageDecoder, and RAR and CBR to RarImageDecoder, so
                // a comic extension is decoded as its archive type.
                result = new ZipImageDecoder();
            } else if ((ext.equalsIgnoreCase(RAR_EXT)) || (ext.equalsIgnoreCase(CBR_KIND)))
            {
                result = new RarImageDecoder();
            } else if (ext.equalsIgnoreCase(CBZ_EXT))
            {
                result = new ZipImageDecoder();
            }
        }
        return result;
    }

    /**
     * Lists the parent folder with the all-supported filter, sorts it by name and returns the full
     * path of the entry just before path. Returns null when path is null, when its parent is not a
     * directory, when it is first, or when no entry matches it by name.
     */
    public static String findPreviousEntry(int offset, String path)
    {
        if (path == null) {
            return null;
        }
        String parent = FileItem.getParentDirectory(path);
        FormatFileFilter filter = new FormatFileFilter(100, true);
        DirectoryListing dir = new DirectoryListing(new File(parent), filter);
        dir.load();
        if (dir.entries != null)
        {
            FileItem item = new FileItem(new File(path));

            for (int i = 0; i < dir.entries.size(); i++)
            {
                FileItem entry = dir.entries.get(i);
                // A match at index 0 has no predecessor, so the loop moves on and normally ends by
                // returning null.
                if ((entry.compareByName(item) == 0) && (i > 0))
                {
                    path = dir.getEntryPath(i - 1);
                    return path;
                }
            }
        }

        return null;
    }

    /**
     * Mirror of findPreviousEntry that returns the entry after path; null when path is null,
     * unlisted or last.
     */
    public static String findNextEntry(int offset, String path)
    {
        if (path == null) {
            return null;
        }
        String parent = FileItem.getParentDirectory(path);
        FormatFileFilter filter = new FormatFileFilter(100, true);
        DirectoryListing dir = new DirectoryListing(new File(parent), filter);
        dir.load();
        if (dir.entries != null)
        {
            FileItem item = new FileItem(new File(path));

            for (int i = 0; i < dir.entries.size(); i++)
            {
                FileItem entry = dir.entries.get(i);
                if (entry.compareByName(item) == 0) {
                    // If the match is last, i becomes size here, the check fails, and the loop's
                    // own increment then ends the loop, so the method returns null.
                    i++;
                    if (i < dir.entries.size()) {
                        path = dir.getEntryPath(i);
                        return path;
                    }
                }

            }

        }

        return null;
    }

    /**
     * Union of the three groups, so null gives false. For example, "pdf" is accepted through
     * isDocument and "png" through isArchiveOrComic.
     */
    public static boolean isSupported(String ext)
    {
        boolean result = false;
        result = (isWebFormat(ext)) || (isDocument(ext)) || (isArchiveOrComic(ext));

        return result;
    }

    /**
     * Counts PDF and the archive types RAR and ZIP alongside text formats; null gives false.
     */
    public static boolean isDocument(String ext)
    {
        boolean result = false;
        if (ext != null)
            result = (ext.equalsIgnoreCase(TXT_EXT)) || (ext.equalsIgnoreCase(UMD_EXT)) || (ext.equalsIgnoreCase(CHM_EXT)) || (ext.equalsIgnoreCase(HTM_EXT)) || (ext.equalsIgnoreCase(HTML_EXT)) || (ext.equalsIgnoreCase(XHTML_EXT)) ||

                    (ext.equalsIgnoreCase(RAR_EXT)) || (ext.equalsIgnoreCase(ZIP_EXT)) || (ext.equalsIgnoreCase(KEB_EXT)) || (ext.equalsIgnoreCase(LOG_EXT)) ||

                    (ext.equalsIgnoreCase(PDF_EXT)) || (ext.equalsIgnoreCase(KOC_EXT));

        return result;
    }

    /**
     * Five plain image types, GIF included; isStillImage is the same test without GIF.
     */
    public static boolean isImageExtension(String ext)
    {
        boolean result = false;

        if (ext != null)
            result = (ext.equalsIgnoreCase(JPG_EXT)) || (ext.equalsIgnoreCase(JPEG_EXT)) || (ext.equalsIgnoreCase(PNG_EXT)) || (ext.equalsIgnoreCase(BMP_EXT)) || (ext.equalsIgnoreCase(GIF_EXT));

        return result;
    }

    public static boolean isWebFormat(String ext)
    {
        boolean result = false;
        if (ext != null) {
            result = (ext.equalsIgnoreCase(HTM_EXT)) || (ext.equalsIgnoreCase(HTML_EXT)) || (ext.equalsIgnoreCase(XHTML_EXT)) || (ext.equalsIgnoreCase(WEBSITE_EXT)) || (ext.equalsIgnoreCase(EPUB_EXT)) || (ext.equalsIgnoreCase(CHM_EXT));
        }

        return result;
    }

    public static boolean isStillImage(String ext)
    {
        boolean result = false;
        if (ext != null) {
            result = (ext.equalsIgnoreCase(JPG_EXT)) || (ext.equalsIgnoreCase(JPEG_EXT)) || (ext.equalsIgnoreCase(PNG_EXT)) || (ext.equalsIgnoreCase(BMP_EXT));
        }

        return result;
    }

    /**
     * Plain image extensions count here too, so a folder filter in this mode keeps loose JPG or
     * PNG files as well as UMD, ZIP, CBZ, RAR and CBR.
     */
    public static boolean isArchiveOrComic(String ext)
    {
        boolean result = false;
        if (ext != null) {
            result = (ext.equalsIgnoreCase(JPG_EXT)) || (ext.equalsIgnoreCase(JPEG_EXT)) || (ext.equalsIgnoreCase(PNG_EXT)) || (ext.equalsIgnoreCase(BMP_EXT)) || (ext.equalsIgnoreCase(GIF_EXT)) ||

                    (ext.equalsIgnoreCase(UMD_EXT)) || (ext.equalsIgnoreCase(ZIP_EXT)) || (ext.equalsIgnoreCase(CBZ_EXT)) || (ext.equalsIgnoreCase(RAR_EXT)) || (ext.equalsIgnoreCase(CBR_KIND));
        }

        return result;
    }

    public static boolean isTtf(String ext)
    {
        boolean result = false;

        if (ext != null) {
            result = ext.equalsIgnoreCase(TTF_KIND);
        }
        return result;
    }

    public static boolean isThm(String ext)
    {
        boolean result = false;

        if (ext != null) {
            result = ext.equalsIgnoreCase(THM_KIND);
        }
        return result;
    }

    /**
     * Reads the first four bytes of the file and compares them with a fixed signature. If the file
     * is missing or unreadable, the exception is caught, its stack trace printed and false
     * returned.
     */
    public static boolean isRarFile(String path)
    {
        boolean result = false;
        try
        {
            InputStream in = new FileInputStream(path);
            byte[] b = new byte[4];
            in.read(b);
            in.close();
            if (b[0] == 82 && b[1] == 97 && b[2] == 114 && b[3] == 33) {
                result = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        catch (Error ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Same content check as isRarFile against a different four-byte signature, so the file's name
     * plays no part.
     */
    public static boolean isZipFile(String path)
    {
        boolean result = false;
        try
        {
            InputStream in = new FileInputStream(path);
            byte[] b = new byte[4];
            in.read(b);
            in.close();
            if (b[0] == 80 && b[1] == 75 && b[2] == 3 && b[3] == 4) {
                result = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        catch (Error ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Mode 1 selects isDocument, 3 selects isArchiveOrComic and 100 selects isSupported. Any other
     * value, such as FILTER_NONE or FILTER_IMAGE, accepts every entry.
     */
    public static FileFilter createFileFilter(int filter, boolean direcories)
    {
        return new FormatFileFilter(filter, direcories);
    }

    /**
     * KIND names share values with the matching EXT names; CBR is matched only through CBR_KIND,
     * as no CBR_EXT exists.
     */
    public static final String ZIP_KIND = "ZIP";
    public static final String RAR_KIND = "RAR";
    public static final String UMD_KIND = "UMD";
    public static final String KEB_KIND = "KEB";
    public static final String CBZ_KIND = "CBZ";
    public static final String CBR_KIND = "CBR";
    public static final String TTF_KIND = "TTF";
    public static final String THM_KIND = "THM";
    /**
     * Filter modes for createFileFilter; only FILTER_TEXT and FILTER_ARCHIVE have their own case
     * in FormatFileFilter.
     */
    public static final int FILTER_NONE = 0;
    public static final int FILTER_TEXT = 1;
    public static final int FILTER_IMAGE = 2;
    public static final int FILTER_ARCHIVE = 3;
    public static final int FILTER_HTML = 4;
    /**
     * Upper-case extension names without a dot; every comparison uses equalsIgnoreCase, so "txt"
     * and "TXT" match alike.
     */
    public static final String TXT_EXT = "TXT";
    public static final String UMD_EXT = "UMD";
    public static final String CHM_EXT = "CHM";
    public static final String ZIP_EXT = "ZIP";
    public static final String RAR_EXT = "RAR";
    public static final String PDB_EXT = "PDB";
    public static final String HTM_EXT = "HTM";
    public static final String HTML_EXT = "HTML";
    public static final String XHTML_EXT = "XHTML";
    public static final String XML_EXT = "XML";
    public static final String FB2_EXT = "FB2";
    public static final String EPUB_EXT = "EPUB";
    public static final String EPUB2_EXT = "EPUB2";
    public static final String KEB_EXT = "KEB";
    public static final String KEA_EXT = "KEA";
    public static final String CBZ_EXT = "CBZ";
    public static final String WEBSITE_EXT = "WEBSITE";
    public static final String LOG_EXT = "LOG";
    public static final String PDF_EXT = "PDF";
    public static final String KOC_EXT = "KOC";
    public static final String BMP_EXT = "BMP";
    public static final String JPG_EXT = "JPG";
    public static final String JPEG_EXT = "JPEG";
    public static final String PNG_EXT = "PNG";
    public static final String GIF_EXT = "GIF";
    public static final String DIR_EXT = "DIR";
}
