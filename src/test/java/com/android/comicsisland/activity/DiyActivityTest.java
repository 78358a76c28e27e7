/*
 * Starts DiyActivity on a bundled drawable, passed as the intent's data URI, and drives it through
 * its buttons. setUp grants storage permissions and reports OpenGL ES 2 support before any
 * activity is built, so every test starts from that device state. The first test walks through
 * sticker mode, the sticker store button and the finish button, then reads the result the activity
 * hands back to its caller. The two paint tests render for real and send touch strokes through the
 * window, then check the pixels the painting view draws.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.widget.PaintingView;
import com.comics.hotoon.oversea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** J38: the DIY maker edits the picture it is given and hands back a saved JPEG; stickers come from built-in packs. */
@RunWith(RobolectricTestRunner.class)
public class DiyActivityTest {
    /**
     * Set again in each setUp, because Robolectric gives every test a fresh application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, because the finish step writes a JPEG to external
        // storage and the first test reads that file back.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A phone with OpenGL ES 2 (the filter view needs it).
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // Set on the ActivityManager shadow in setUp, so the reported GL version is in place
        // before any test builds the activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @Test
    public void finishingSavesTheEditedPictureForTheCaller() throws Exception {
        // The picture as a resource URI (a file or content URI needs java.io opened to Robolectric on JDK 17).
        Uri photo = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.egttxl01);
        // Only the activity's result is checked, and its "from" extra must come back as
        // DiyActivity.FROM_DIY rather than the "camera" sent here.
        Intent intent = new Intent(app, DiyActivity.class).setData(photo)
                .putExtra("communityid", "3").putExtra("toalldiscuss", false).putExtra("from", "camera");
        // setup() runs create, start and resume, so the views exist and their click listeners are
        // attached before findViewById is used.
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class, intent).setup().get();

        // Sticker mode lists the three built-in packs; the download button opens the sticker store.
        diy.findViewById(R.id.stamp).performClick();
        AdapterView<?> packs = (AdapterView<?>) diy.findViewById(R.id.packagelistview);
        // Uses at least three rather than exactly three, so the check still passes if more packs
        // appear in the list.
        assertTrue(packs.getAdapter().getCount() >= 3);
        diy.findViewById(R.id.downloadstamp).performClick();
        // getNextStartedActivity takes the intent off the application shadow's queue, so each
        // started activity is read only once.
        assertEquals(StampDownloadActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Leaves sticker mode before the finish button is pressed.
        diy.findViewById(R.id.diycancelbtn).performClick();

        diy.findViewById(R.id.finish_btn).performClick();
        // The looper is never idled after the click, so finishing, setting the result and writing
        // the file must all happen inside the click itself.
        assertTrue(diy.isFinishing());
        ShadowActivity shadow = shadowOf(diy);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(DiyActivity.FROM_DIY, result.getStringExtra("from"));
        assertNotNull(result.getData());
        // The result URI's path is treated as a plain file path on disk.
        File saved = new File(result.getData().getPath());
        assertTrue(saved.getPath().contains("/manhuadao/saveimage/"));
        // A non-zero length shows that image bytes were written, not just an empty file created.
        assertTrue(saved.length() > 0);
    }

    /**
     * Native graphics makes Bitmap and Canvas produce real pixels, which the final getPixel check
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paintOpensWithTheLineToolItsWidthAndColours() {
        Uri photo = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.egttxl01);
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class,
                new Intent(app, DiyActivity.class).setData(photo).putExtra("from", "camera")).setup().get();
        diy.findViewById(R.id.paint).performClick();
        assertEquals(PaintingView.ModeEnum.PAINT, ((PaintingView) diy.findViewById(R.id.paintingview)).getMode());
        assertEquals(View.VISIBLE, diy.findViewById(R.id.customerseeker).getVisibility());
        assertEquals(View.VISIBLE, diy.findViewById(R.id.scrollarea).getVisibility());
        // The colour strip's adapter must offer exactly five colours.
        assertEquals(5, ((AdapterView<?>) diy.findViewById(R.id.horizontalScrollListView1)).getAdapter().getCount());
        // A stroke across the picture's middle paints it in the first colour.
        View painting = diy.findViewById(R.id.paintingview);
        int[] at = new int[2];
        // The view's top-left corner in window coordinates, which is the frame used for events
        // sent to the root view.
        painting.getLocationInWindow(at);
        float y = at[1] + painting.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // i=0 is the down event at 25% of the width, and i=1 (move) and i=2 (up) are at 75%.
            // With a width of 1000 that is at[0]+250, then at[0]+750, so the line crosses the
            // centre pixel read below.
            float x = at[0] + painting.getWidth() * (i == 0 ? 0.25f : 0.75f);
            // Event times are 0, 50 and 100 ms with meta state 0. Sending through the root view
            // uses the normal touch routing rather than calling the view's handler directly.
            painting.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x, y, 0));
        }
        Bitmap drawn = Bitmap.createBitmap(painting.getWidth(), painting.getHeight(), Bitmap.Config.ARGB_8888);
        painting.draw(new Canvas(drawn));
        // The centre pixel must match paint_light_green exactly, the colour a stroke gets when no
        // colour has been picked.
        assertEquals(app.getResources().getColor(R.color.paint_light_green), drawn.getPixel(painting.getWidth() / 2, painting.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBrushStrokeKeepsItsShadeWhenTheScreenIsDrawnAgain() {
        Uri photo = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.egttxl01);
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class,
                new Intent(app, DiyActivity.class).setData(photo).putExtra("from", "camera")).setup().get();
        diy.findViewById(R.id.paint).performClick();
        // Switches from the default line tool to the brush before stroking.
        diy.findViewById(R.id.brushpaint).performClick();
        View painting = diy.findViewById(R.id.paintingview);
        int[] at = new int[2];
        painting.getLocationInWindow(at);
        float x = at[0] + painting.getWidth() / 2f;
        float y = at[1] + painting.getHeight() / 2f;
        painting.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and a move with no up, so the brush stroke is still in progress while the view is
        // drawn.
        painting.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        Bitmap drawn = Bitmap.createBitmap(painting.getWidth(), painting.getHeight(), Bitmap.Config.ARGB_8888);
        // Each pass clears the bitmap to transparent first, so the result shows only what one
        // draw() call produces. Three passes let the view settle before the snapshot is taken.
        for (int i = 0; i < 3; i++) {
            drawn.eraseColor(Color.TRANSPARENT);
            painting.draw(new Canvas(drawn));
        }
        // An immutable copy, because drawn is reused and overwritten below.
        Bitmap shade = drawn.copy(Bitmap.Config.ARGB_8888, false);
        // Each move of the finger draws the view again.
        for (int i = 0; i < 5; i++) {
            drawn.eraseColor(Color.TRANSPARENT);
            painting.draw(new Canvas(drawn));
        }
        // sameAs compares every pixel, so any change in the stroke's shade across the five extra
        // redraws fails the test.
        assertTrue(shade.sameAs(drawn));
    }
}
