// Stand-in for the HTML parser library's minified Page (org.b.d.d_2): the bytes of a page and their charset.
package org.b.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class d_2 {

    final byte[] bytes;
    final String charset;

    public d_2(InputStream stream, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        this.bytes = out.toByteArray();
        this.charset = charset;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getCharset() {
        return charset;
    }
}
