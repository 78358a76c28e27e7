/*
 * A reduced set of format factories and predicates with the same method shapes as FileFormats but
 * far fewer formats. The reader and image-decoder factories always return null, and parsers exist
 * only for website, CHM and EPUB. isSupported reduces to isWebsiteFormat because the office and
 * mobi tests always return false. The neighbour lookups list the parent folder through
 * FormatFileFilterCopy, whose tests call FileFormats, so the files they step through follow that
 * class's wider rules rather than this one's.
 */
package com.peltario.txtreaderlib.file;

import com.peltario.txtreaderlib.composite.CompositeFile;
import com.peltario.txtreaderlib.file.reader.parser.BookDocument;
import com.peltario.txtreaderlib.file.reader.parser.ChmParser;
import com.peltario.txtreaderlib.file.reader.parser.EpubParser;
import com.peltario.txtreaderlib.file.reader.parser.WebsiteParser;
import com.peltario.txtreaderlib.reader.parser.zip.BookTheme;

import java.io.File;

public class FileFormatsLite {

    public static CompositeFile createReader(String ext)
    {
        // Always null, since createReaderFor builds nothing.
        return createReaderFor(ext, new DefaultReaderCallback());
    }

    public static CompositeFile createReaderFor(String ext, BinaryReader reader)
    {
        return null;
    }

    public static BookDocument createParser(String ext)
    {
        return createParserFor(ext, new DefaultReaderCallback());
    }

    /**
     * No HTML parser here, so "html" yields null, unlike FileFormats.createParserFor.
     */
    public static BookDocument createParserFor(String ext, BinaryReader reader)
    {
        BookDocument result = null;

        if ((ext != null) && (reader != null))
        {
            if (ext.equalsIgnoreCase(WEBSITE_EXT))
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
        // Always null, since createImageDecoderFor builds nothing.
        return createImageDecoderFor(ext, new DefaultReaderCallback());
    }

    public static BookTheme createImageDecoderFor(String ext, BinaryReader reader)
    {
        return null;
    }

    /**
     * Same walk as FileFormats.findPreviousEntry: sort the parent folder by name, find path, and
     * return the entry before it. Null when path is first or unmatched, or when the parent is not
     * a directory.
     */
    public static String findPreviousEntry(int offset, String path)
    {
        String parent = FileItem.getParentDirectory(path);
        FormatFileFilterCopy filter = new FormatFileFilterCopy(100, true);
        DirectoryListing dir = new DirectoryListing(new File(parent), filter);
        dir.load();
        if (dir.entries != null)
        {
            FileItem item = new FileItem(new File(path));

            for (int i = 0; i < dir.entries.size(); i++)
            {
                FileItem entry = dir.entries.get(i);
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
     * Returns the entry after path in name order, or null when path is last or unmatched.
     */
    public static String findNextEntry(int offset, String path)
    {
        String parent = FileItem.getParentDirectory(path);
        FormatFileFilterCopy filter = new FormatFileFilterCopy(100, true);
        DirectoryListing dir = new DirectoryListing(new File(parent), filter);
        dir.load();
        if (dir.entries != null)
        {
            FileItem item = new FileItem(new File(path));

            for (int i = 0; i < dir.entries.size(); i++)
            {
                FileItem entry = dir.entries.get(i);
                if (entry.compareByName(item) == 0) {
                    // If the match was last, i reaches size, the check fails and the loop ends,
                    // giving null.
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

    public static boolean isSupported(String ext)
    {
        boolean result = false;
        // Only isWebsiteFormat can be true, so this accepts exactly WEBSITE, EPUB and CHM in any
        // letter case.
        result = (isWebsiteFormat(ext)) || (isOfficeFormat(ext)) || (isMobiFormat(ext));

        return result;
    }

    public static boolean isOfficeFormat(String ext) {
        return false;
    }

    public static boolean isPdfFormat(String ext) {
        return false;
    }

    public static boolean isWebsiteFormat(String ext)
    {
        boolean result = false;
        if (ext != null) {
            result = (ext.equalsIgnoreCase(WEBSITE_EXT)) || (ext.equalsIgnoreCase(EPUB_EXT)) || (ext.equalsIgnoreCase(CHM_EXT));
        }

        return result;
    }

    public static boolean isMobiFormat(String ext)
    {
        return false;
    }

    /**
     * Case-insensitive match against KTT_EXT; null gives false, as in isKskFormat.
     */
    public static boolean isKttFormat(String ext)
    {
        boolean result = false;

        if (ext != null) {
            result = ext.equalsIgnoreCase(KTT_EXT);
        }
        return result;
    }

    public static boolean isKskFormat(String ext)
    {
        boolean result = false;

        if (ext != null) {
            result = ext.equalsIgnoreCase(KSK_EXT);
        }
        return result;
    }

    public static final String TXT_EXT = "TXT";
    public static final String UMD_EXT = "UMD";
    public static final String CHM_EXT = "CHM";
    public static final String ZIP_EXT = "ZIP";
    public static final String RAR_EXT = "RAR";
    public static final String PDB_EXT = "PDB";
    public static final String HTM_EXT = "HTM";
    public static final String HTML_EXT = "HTML";
    public static final String XHTML_EXT = "XHTML";
    public static final String FB2_EXT = "FB2";
    public static final String EPUB_EXT = "EPUB";
    public static final String WEBSITE_EXT = "WEBSITE";
    public static final String BMP_EXT = "BMP";
    public static final String JPG_EXT = "JPG";
    public static final String PNG_EXT = "PNG";
    public static final String GIF_EXT = "GIF";
    public static final String DIR_EXT = "DIR";
    /**
     * The ALT and LITE names hold the same strings as ZIP_EXT, RAR_EXT and UMD_EXT, plus CBZ and
     * CBR.
     */
    public static final String ZIP_ALT_EXT = "ZIP";
    public static final String RAR_ALT_EXT = "RAR";
    public static final String UMD_ALT_EXT = "UMD";
    public static final String CBZ_EXT_LITE = "CBZ";
    public static final String CBR_EXT_LITE = "CBR";
    public static final String KTT_EXT = "KTT";
    public static final String KSK_EXT = "KSK";
}
