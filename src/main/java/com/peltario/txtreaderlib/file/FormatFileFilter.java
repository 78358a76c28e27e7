/*
 * Decides which entries a directory listing keeps by the extension of each name, delegating to the
 * FileFormats predicate that the mode selects.
 */
package com.peltario.txtreaderlib.file;

import java.io.File;
import java.io.FileFilter;

class FormatFileFilter implements FileFilter
{
    private int mode = 100;
    private boolean includeDirectories = true;

    public FormatFileFilter(int filter, boolean aDirectories) {
        this.mode = filter;
        this.includeDirectories = aDirectories;
    }
    @Override
    public boolean accept(File file) {
        boolean result = true;
        // A directory skips the extension test and is accepted when includeDirectories is false;
        // otherwise it is judged by its name's extension, like a file.
        if ((!file.isDirectory()) || (this.includeDirectories))
        {
            String ext = FileItem.getExtension(file.getName());
            // Modes other than 1, 3 and 100 match no case and accept everything.
            switch(this.mode)
            {
                case 1:
                    result = FileFormats.isDocument(ext);
                    break;
                case 3:
                    result = FileFormats.isArchiveOrComic(ext);
                    break;
                case 100:
                    result = FileFormats.isSupported(ext);
            }

        }
        return result;
    }
}
