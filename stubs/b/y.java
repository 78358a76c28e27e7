// Stand-in for the minified OkHttp client (b.y): a(request) makes the call to run.
package b;

public class y {

    public e a(ab request) {
        return new e(request);
    }
}
