// Stand-in for the danmaku library's minified IllegalDataException (master.flame.danmaku.b.a.b_2): the data
// handed to a loader could not be read.
package master.flame.danmaku.b.a;

public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause);
    }
}
