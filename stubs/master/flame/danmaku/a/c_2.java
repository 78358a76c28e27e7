// Stand-in for the danmaku library's minified DrawHandler (master.flame.danmaku.a.c_2): holds the callback
// type a danmaku view reports to; a() when it is prepared, a(timer) as its clock moves.
package master.flame.danmaku.a;

public class c_2 {

    public interface a_2 {
        void a(master.flame.danmaku.b.b.e timer);

        void a();
    }
}
