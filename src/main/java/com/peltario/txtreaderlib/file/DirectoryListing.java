/*
 * Snapshots the children of one directory as FileItem objects, keeping those the caller's
 * FileFilter accepts, and reorders them in place with one of six comparators. The constructor
 * fills entries in whatever order File.listFiles returns. Call load or a sort method first
 * whenever index-based lookups need a known order. getEntryPath and resolvePath turn an index or a
 * relative name back into a full path under the same directory. The FileFormats neighbour lookups
 * use this to step to an adjacent file.
 */
package com.peltario.txtreaderlib.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class DirectoryListing
{
    /**
     * Null when the constructor was given null or a non-directory; in that case entries is null
     * too.
     */
    public File directory;
    /**
     * The constructor leaves this null only when directory is null. A readable but empty or
     * unreadable directory still gets a list, so callers can tell "not a directory" from "no
     * matches".
     */
    public List<FileItem> entries = null;

    private static final Comparator<FileItem> BY_NAME_ASC = new Comparator<FileItem>()
    {
        @Override
        public int compare(FileItem c1, FileItem c2) {
            return c1.compareByName(c2);
        }

    };
    private static final Comparator<FileItem> BY_NAME_DESC = new Comparator<FileItem>()
    {
        @Override
        public int compare(FileItem c1, FileItem c2) {
            return c1.compareByName(c2) * -1;
        }

    };
    /**
     * Directories sort before files whatever their names. Two files are ordered by length, shorter
     * first. Two directories are ordered by String.compareTo on name, which is case-sensitive,
     * e.g. "B" before "a".
     */
    private static final Comparator<FileItem> DIRS_FIRST_NAME_ASC = new Comparator<FileItem>()
    {
        @Override
        public int compare(FileItem c1, FileItem c2) {
            int result = -1;

            if (c1.isFile == c2.isFile)
            {
                if (c1.isFile)
                {
                    if (c1.length < c2.length) {
                        result = -1;
                    }
                    else if (c1.length > c2.length)
                        result = 1;
                    else
                        result = 0;
                }
                else
                {
                    result = c1.name.compareTo(c2.name);
                }
            }
            else
            {
                result = !c1.isFile ? -1 : 1;
            }

            return result;
        }

    };
    /**
     * Keeps directories first but reverses both inner orders: larger files come first, and
     * directory names run from high to low by String.compareTo.
     */
    private static final Comparator<FileItem> DIRS_FIRST_NAME_DESC = new Comparator<FileItem>()
    {
        @Override
        public int compare(FileItem c1, FileItem c2) {
            int result = -1;

            if (c1.isFile == c2.isFile)
            {
                if (c1.isFile)
                {
                    if (c1.length > c2.length) {
                        result = -1;
                    }
                    else if (c1.length < c2.length)
                        result = 1;
                    else
                        result = 0;
                }
                else
                {
                    result = c2.name.compareTo(c1.name);
                }
            }
            else
            {
                result = !c1.isFile ? -1 : 1;
            }

            return result;
        }

    };
    /**
     * Directories before files; within the same kind the smaller lastModified value comes first,
     * e.g. 1000 before 2000.
     */
    private static final Comparator<FileItem> DIRS_FIRST_SIZE_ASC = new Comparator<FileItem>()
    {
        @Override
        public int compare(FileItem c1, FileItem c2) {
            int result = -1;

            if (c1.isFile == c2.isFile)
            {
                if (c1.lastModified < c2.lastModified) {
                    result = -1;
                }
                else if (c1.lastModified > c2.lastModified)
                    result = 1;
                else
                    result = 0;
            }
            else
            {
                result = !c1.isFile ? -1 : 1;
            }

            return result;
        }

    };
    /**
     * Same grouping as the ascending version, with the larger lastModified value first within each
     * kind.
     */
    private static final Comparator<FileItem> DIRS_FIRST_SIZE_DESC = new Comparator<FileItem>()
    {
        @Override
        public int compare(FileItem c1, FileItem c2) {
            int result = -1;

            if (c1.isFile == c2.isFile)
            {
                if (c1.lastModified > c2.lastModified) {
                    result = -1;
                }
                else if (c1.lastModified < c2.lastModified)
                    result = 1;
                else
                    result = 0;
            }
            else
            {
                result = !c1.isFile ? -1 : 1;
            }

            return result;
        }

    };

    public DirectoryListing(File aDirectory, FileFilter fileFilter)
    {
        if ((aDirectory != null) && (aDirectory.isDirectory()))
        {
            this.directory = aDirectory;
            this.entries = null;
            // listFiles returns null when the directory cannot be read; that case falls to the
            // empty list below.
            File[] list = this.directory.listFiles(fileFilter);
            if (list != null)
            {
                this.entries = new ArrayList<>(list.length);
                for (int i = 0; i < list.length; i++)
                {
                    FileItem fileItem = new FileItem(list[i]);
                    this.entries.add(fileItem);
                }
            }
            else
            {
                this.entries = new ArrayList<>();
            }
        }
        else
        {
            this.directory = null;
            this.entries = null;
        }
    }

    public void load()
    {
        // Default order is ascending by FileItem.compareByName; the neighbour lookups in
        // FileFormats call this before walking the list.
        sortByName(false);
    }

    public void sortByName(boolean descending)
    {
        if (this.entries != null)
        {
            // Collections.sort is stable, so items that compare equal keep their listFiles order.
            Collections.sort(this.entries, descending ? BY_NAME_DESC : BY_NAME_ASC);
        }
    }

    public void sortByDirsFirstName() {
        sortByDirsFirstNameOrder(false);
    }

    public void sortByDirsFirstNameOrder(boolean descending) {
        if (this.entries != null)
        {
            Collections.sort(this.entries, descending ? DIRS_FIRST_NAME_DESC : DIRS_FIRST_NAME_ASC);
        }
    }

    public void sortByDirsFirstSize()
    {
        sortByDirsFirstSizeOrder(false);
    }

    public void sortByDirsFirstSizeOrder(boolean descending) {
        if (this.entries != null)
        {
            Collections.sort(this.entries, descending ? DIRS_FIRST_SIZE_DESC : DIRS_FIRST_SIZE_ASC);
        }
    }

    public boolean hasParent()
    {
        // False for a root directory such as "/", whose getParentFile is null.
        return (this.directory != null) && (this.directory.getParentFile() != null);
    }

    /**
     * Returns null when directory is null; otherwise index must lie in 0..entries.size()-1, or
     * List.get throws IndexOutOfBoundsException.
     */
    public String getEntryPath(int index)
    {
        String result = null;

        if (this.directory != null) {
            // A root's absolute path already ends in a separator, so the name is appended
            // directly: "/" plus "a.txt" gives "/a.txt", while "/books" gives "/books/a.txt".
            result = hasParent() ? this.directory.getAbsolutePath() + '/' + this.entries.get(index).name : this.directory.getAbsolutePath() + this.entries.get(index).name;
        }


        return result;
    }

    /**
     * Joins a relative name onto the directory with the same root rule as getEntryPath; null when
     * there is no directory.
     */
    public String resolvePath(String path)
    {
        String result = null;

        if (this.directory != null) {
            result = hasParent() ? this.directory.getAbsolutePath() + '/' + path : this.directory.getAbsolutePath() + path;
        }


        return result;
    }
}
