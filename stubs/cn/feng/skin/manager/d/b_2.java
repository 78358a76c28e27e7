// Stand-in for the skin-manager library's minified SkinManager (cn.feng.skin.manager.d.b_2): d() is the
// instance, a(Context) init, h() loads the saved skin, a(path, listener) loads a skin package. No skin is
// ever loaded: the app keeps its own resources, and a listener is told that loading failed.
package cn.feng.skin.manager.d;

import android.content.Context;

public class b_2 {

    /** What the skin loader reports back. */
    public interface Listener {
        void onStart();

        void onSuccess();

        void onFailed();
    }

    private static final b_2 INSTANCE = new b_2();

    private Context context;

    public static b_2 d() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    public void h() {
        // no saved skin is loaded: the default resources stay
    }

    public void a(String skinPackagePath, Listener listener) {
        if (listener != null) {
            // The path is ignored and both callbacks fire at once, where the library loads the
            // package in the background.
            listener.onStart();
            listener.onFailed();
        }
    }
}
