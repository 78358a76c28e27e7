// Stand-in for the minified OkHttp Request (b.ab): a GET of one URL. Builder ab.a_2: a() GET, a(url), d() build.
package b;

public class ab {

    final String url;
    final String method;

    ab(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static class a_2 {
        private String url;
        private String method = "GET";

        public a_2 a() {
            method = "GET";
            return this;
        }

        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        public ab d() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new ab(url, method);
        }
    }
}
