// Stand-in for the danmaku library's minified DanmakuGlobalConfig (master.flame.danmaku.b.b.a.c_2): the
// field a is the shared config; a(style, values) sets the text style (2: stroked, values[0] the stroke
// width), h(merge) merging of equal items, a(max) the most items on screen, a(stuffer) what draws them.
package master.flame.danmaku.b.b.a;

public class c_2 {

    public static final c_2 a = new c_2();

    private int style;
    private float[] styleValues = new float[0];
    private boolean mergeDuplicates;
    private int maxOnScreen = -1;
    private b_2 stuffer = new b_2();

    public c_2 a(int style, float[] values) {
        this.style = style;
        this.styleValues = values == null ? new float[0] : values;
        return this;
    }

    public c_2 h(boolean mergeDuplicates) {
        this.mergeDuplicates = mergeDuplicates;
        return this;
    }

    public c_2 a(int maxOnScreen) {
        this.maxOnScreen = maxOnScreen;
        return this;
    }

    public c_2 a(b_2 stuffer) {
        this.stuffer = stuffer == null ? new b_2() : stuffer;
        return this;
    }

    public float strokeWidth() {
        // Only style 2 (stroke) has an effect in this stub. The library also draws the shadow and
        // projection styles.
        return style == 2 && styleValues.length > 0 ? styleValues[0] : 0f;
    }

    public boolean mergeDuplicates() {
        return mergeDuplicates;
    }

    public int maxOnScreen() {
        return maxOnScreen;
    }

    public b_2 stuffer() {
        return stuffer;
    }
}
