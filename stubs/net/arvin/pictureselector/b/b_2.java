// Stand-in for the picture selector's minified manager (net.arvin.pictureselector.b.b_2): a() is the shared
// instance; b(camera shown), a(crop), a(max count), e(theme colour) set options; a(activity, code) picks from
// the gallery and b(activity, code) takes a photo, answering onActivityResult(code) with the pictures under
// "key2" (through PickerActivity).
package net.arvin.pictureselector.b;

import android.app.Activity;
import android.content.Intent;

import net.arvin.pictureselector.PickerActivity;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private boolean showCamera;
    private boolean crop;
    private int maxCount = 1;
    private int themeColor;

    public static b_2 a() {
        return INSTANCE;
    }

    public b_2 b(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public b_2 a(boolean crop) {
        this.crop = crop;
        return this;
    }

    public b_2 a(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public b_2 e(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    /**
     * The options set above are never passed on in this stub, so one uncropped picture comes back.
     * The library's picker applies them.
     */
    public void a(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_CAMERA, false), requestCode);
    }

    public void b(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_CAMERA, true), requestCode);
    }
}
