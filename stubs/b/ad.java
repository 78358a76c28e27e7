// Stand-in for the minified OkHttp Response (b.ad): h() is the body.
package b;

public class ad {

    private final int code;
    private final ae body;

    ad(int code, ae body) {
        this.code = code;
        this.body = body;
    }

    public ae h() {
        return body;
    }
}
