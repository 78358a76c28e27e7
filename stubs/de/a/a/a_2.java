// Stand-in for the old unrar library's minified Archive (de.a.a.a_2), backed by junrar's Archive: a() the
// archive file, c() its file headers, a(header, out) extracts one entry, close() closes it.
package de.a.a;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import de.a.a.e.g;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final File file;
    private final Archive archive;

    public a_2(File file) throws RarException, IOException {
        this.file = file;
        this.archive = new Archive(file);
    }

    public File a() {
        return file;
    }

    public List<g> c() {
        List<g> headers = new ArrayList<g>();
        for (FileHeader header : archive.getFileHeaders()) {
            headers.add(new g(header));
        }
        return headers;
    }

    public void a(g header, OutputStream out) throws RarException {
        archive.extractFile(header.header(), out);
    }

    public void close() throws IOException {
        archive.close();
    }
}
