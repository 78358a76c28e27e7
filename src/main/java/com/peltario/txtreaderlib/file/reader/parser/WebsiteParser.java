/*
 * Reads the bookmark file as UTF-8, line by line, and turns each line into a page entry in file
 * order. The first page's name becomes the document title. A file with no usable lines, or a read
 * error, does not open.
 */
package com.peltario.txtreaderlib.file.reader.parser;

import com.peltario.txtreaderlib.file.Entry;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * A web site bookmark file (.website): each non-empty line is a page address (an optional title
 * before a tab); the pages are shown in that order.
 */
public class WebsiteParser extends BookDocument {

    @Override
    public boolean open(String path) {
        close();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // The line is already trimmed, so a tab is never at 0. "News\tnews.html" gives
                // name "News" and url "news.html", and a line with no tab is used as both.
                int tab = line.indexOf('\t');
                String name = tab > 0 ? line.substring(0, tab) : line;
                String url = tab > 0 ? line.substring(tab + 1).trim() : line;
                chapters.add(new Entry(name, url, (short) 1, true));
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
        if (chapters.isEmpty()) {
            return false;
        }
        filePath = path;
        title = chapters.get(0).name;
        index = 0;
        opened = true;
        return true;
    }

    @Override
    public CharSequence getFormatType() {
        return "WEBSITE";
    }
}
