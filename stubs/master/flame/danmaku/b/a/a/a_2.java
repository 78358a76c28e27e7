// Stand-in for the danmaku library's minified JSON loader (master.flame.danmaku.b.a.a.a_2): b(json) reads the
// JSON text, c() gives the read array to a parser.
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.b_2;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 {

    private JSONArray data;

    public void b(String json) throws b_2 {
        try {
            data = new JSONArray(json);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    public JSONArray c() {
        return data;
    }
}
