// Stand-in for the danmaku library's minified JSON parser (master.flame.danmaku.b.c.a.a_2): reads a JSON array
// of {"c": "seconds,colour,...", "m": "text"} objects (nested arrays are walked) into scrolling items.
package master.flame.danmaku.b.c.a;

import master.flame.danmaku.b.b.c_2;
import master.flame.danmaku.b.b.a.d_2;
import master.flame.danmaku.b.b.k;

import org.json.JSONArray;
import org.json.JSONObject;

public class a_2 extends master.flame.danmaku.b.c.a_2 {

    @Override
    protected k b() {
        d_2 items = new d_2();
        if (source instanceof JSONArray) {
            collect((JSONArray) source, items);
        }
        return items;
    }

    private void collect(JSONArray array, d_2 items) {
        for (int i = 0; i < array.length(); i++) {
            Object element = array.opt(i);
            if (element instanceof JSONArray) {
                collect((JSONArray) element, items);
            } else if (element instanceof JSONObject) {
                JSONObject object = (JSONObject) element;
                String[] values = object.optString("c").split(",");
                // Every item is made as type 1 here, and the fields after the colour are ignored.
                // The library's parser reads the mode and size from them.
                c_2 danmaku = master.flame.danmaku.b.c.b_2.a(1);
                danmaku.k = object.optString("m");
                try {
                    danmaku.j = (long) (Float.parseFloat(values[0]) * 1000);
                    if (values.length > 1) {
                        danmaku.n = 0xFF000000 | Integer.parseInt(values[1]);
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
                danmaku.s = 25f * (d().e() - 0.6f);
                items.a(danmaku);
            }
        }
    }
}
