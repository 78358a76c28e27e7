/*
 * Decides which entries a listing keeps by the extension of each name, with the same FileFormats
 * predicates as FormatFileFilter; FileFormatsLite's neighbour lookups use it.
 */
package com.peltario.txtreaderlib.file;

import java.io.File;
import java.io.FileFilter;

class FormatFileFilterCopy implements FileFilter
{
    private int mode = 100;
    private boolean includeDirectories = true;

    public FormatFileFilterCopy(int filter, boolean aDirectories) {
        this.mode = filter;
        this.includeDirectories = aDirectories;
    }
    @Override
    public boolean accept(File file) {
        boolean result = true;
        // A directory bypasses the test when includeDirectories is false; otherwise it is judged
        // by extension.
        if ((!file.isDirectory()) || (this.includeDirectories))
        {
            String ext = FileItem.getExtension(file.getName());
            // Modes other than 1, 3 and 100 accept everything.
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
