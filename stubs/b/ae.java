// Stand-in for the minified OkHttp ResponseBody (b.ae): e() is the body's bytes.
package b;

public class ae {

    private final byte[] bytes;

    ae(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] e() {
        return bytes;
    }
}
