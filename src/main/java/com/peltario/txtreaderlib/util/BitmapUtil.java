/*
 * Maps integer command keys to drawable and string resource ids through two static tables, and
 * supplies helpers that decode, scale, desaturate and free bitmaps. Both tables are filled once by
 * the static blocks during class initialization and are only read afterward, through getIconId and
 * getTitleId. The bitmap helpers catch exceptions and out-of-memory errors and return null
 * instead, so callers must null-check their results. fitBitmapToScreen and getScaledDrawable
 * stretch images to the screen size from DeviceUtil through scaleBitmap, and leave the input
 * bitmap for the caller to free, for example with recycle.
 */
package com.peltario.txtreaderlib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;

import java.util.HashMap;

public class BitmapUtil {
    /**
     * Every key given an icon also has a title, but not the reverse: keys such as 102, 105, 121 to
     * 124, 127, 144 and 1 to 3 exist only in titleIds. Several keys share one drawable, such as
     * 133 and 137, or 129 and 159.
     */
    private static final HashMap<Integer, Integer> iconIds = new HashMap<Integer, Integer>();
    private static final HashMap<Integer, Integer> titleIds = new HashMap<Integer, Integer>();

    static{
        // Runs once at class initialization; putting a key a second time would silently replace
        // the earlier id, because HashMap.put overwrites.
        iconIds.put(109, R.drawable.icon_my_shelf);
        iconIds.put(110, R.drawable.icon_feedback);
        iconIds.put(138, R.drawable.icon_weibo);
        iconIds.put(130, R.drawable.icon_show_inner_files);

        iconIds.put(104, R.drawable.icon_add_bookmark);
        iconIds.put(100, R.drawable.icon_book_down);
        iconIds.put(111, R.drawable.icon_chapter);
        iconIds.put(107, R.drawable.icon_settings);
        iconIds.put(108, R.drawable.icon_auto_scroll);
        iconIds.put(118, R.drawable.icon_seek);
        iconIds.put(101, R.drawable.icon_search2);
        iconIds.put(112, R.drawable.icon_theme);

        iconIds.put(113, R.drawable.icon_sdcard);
        iconIds.put(131, R.drawable.icon_sel_mode);

        iconIds.put(133, R.drawable.icon_adjust_light);
        iconIds.put(134, R.drawable.icon_invert);
        iconIds.put(135, R.drawable.icon_zoom_in);
        iconIds.put(136, R.drawable.icon_mode_drag);
        iconIds.put(103, R.drawable.icon_gesture);
        iconIds.put(142, R.drawable.icon_txt_rank);
        iconIds.put(126, R.drawable.icon_order_by_name);

        iconIds.put(125, R.drawable.icon_help);
        iconIds.put(129, R.drawable.icon_share);
        iconIds.put(172, R.drawable.icon_rotate_left);
        iconIds.put(173, R.drawable.icon_rotate_left);
        iconIds.put(170, R.drawable.icon_zoom_in);
        iconIds.put(171, R.drawable.icon_zoom_out);
        iconIds.put(174, R.drawable.icon_zoom_mode);

        iconIds.put(175, R.drawable.icon_img_preview);
        iconIds.put(176, R.drawable.icon_comic);
        iconIds.put(197, R.drawable.icon_refresh);


        iconIds.put(137, R.drawable.icon_adjust_light);
        iconIds.put(139, R.drawable.icon_html2txt);
        iconIds.put(140, R.drawable.icon_txt2html);

        iconIds.put(143, R.drawable.icon_adjust_font);
        iconIds.put(145, R.drawable.icon_chs2cht);
        iconIds.put(119, R.drawable.icon_screen);
        iconIds.put(141, R.drawable.icon_pin_to_start);

        iconIds.put(146, R.drawable.icon_sel_mode22);
        iconIds.put(147, R.drawable.icon_plugin);
        iconIds.put(148, R.drawable.icon_screen_setting);

        iconIds.put(151, R.drawable.icon_read_habit);
        iconIds.put(152, R.drawable.icon_ui_type);

        iconIds.put(153, R.drawable.icon_menu_detail);
        iconIds.put(154, R.drawable.icon_menu_comment);
        iconIds.put(155, R.drawable.icon_menu_vip);
        iconIds.put(156, R.drawable.icon_menu_charge);
        iconIds.put(157, R.drawable.icon_menu_user);
        iconIds.put(158, R.drawable.icon_menu_tel);
        iconIds.put(159, R.drawable.icon_share);
        iconIds.put(160, R.drawable.icon_menu_pay_mode);

        iconIds.put(163, R.drawable.icon_everyday_gift);
        iconIds.put(164, R.drawable.icon_free_book);
        iconIds.put(165, R.drawable.icon_hot_rank);
        iconIds.put(166, R.drawable.icon_perfect_list);
        iconIds.put(167, R.drawable.icon_self_booklist);
        iconIds.put(168, R.drawable.icon_settings);

    }

    /**
     * Returns null for a key with no icon; assigning that to an int unboxes null and throws
     * NullPointerException, so callers should keep the Integer or check it first.
     */
    public static final Integer getIconId(int key) {
        return iconIds.get(key);
    }

    static {
        // This second static block runs after the first one, in source order.
        titleIds.put(109, R.string.TBI_OpenFile);
        titleIds.put(110, R.string.TBI_Feedback);
        titleIds.put(138, R.string.TBI_Weibo);
        titleIds.put(130, R.string.TBI_ShowInnerFiles);

        titleIds.put(105, R.string.TBI_PrevFile);
        titleIds.put(106, R.string.TBI_NextFile);

        titleIds.put(124, R.string.TBI_NavigateBack);
        titleIds.put(123, R.string.TBI_NavigateFront);
        titleIds.put(104, R.string.TBI_AddBookmark);
        titleIds.put(100, R.string.TBI_Book_Download);
        titleIds.put(111, R.string.TBI_Chapter);
        titleIds.put(122, R.string.TBI_PrevChapter);
        titleIds.put(121, R.string.TBI_NextChapter);

        titleIds.put(107, R.string.TBI_Menu);
        titleIds.put(108, R.string.TBI_AutoScroll);
        titleIds.put(118, R.string.TBI_ShowPercent);
        titleIds.put(101, R.string.TBI_Search);
        titleIds.put(112, R.string.TBI_ThemeSetting);
        titleIds.put(113, R.string.TBI_ResetToolbar);

        titleIds.put(126, R.string.TBI_ChooseCharset);

        titleIds.put(125, R.string.TBI_ShowUserGuide);
        titleIds.put(127, R.string.TBI_AboutUs);
        titleIds.put(129, R.string.TBI_Share);
        titleIds.put(102, R.string.TBI_Quit);

        titleIds.put(131, R.string.TBI_TxtSelMode);

        titleIds.put(133, R.string.TBI_AdjustBrightness);
        titleIds.put(134, R.string.TBI_ReadSetting);
        titleIds.put(135, R.string.TBI_AdjustZoomScale);
        titleIds.put(136, R.string.TBI_ChangeTool);
        titleIds.put(103, R.string.TBI_GestureSetting);
        titleIds.put(142, R.string.TBI_TypesetSetting);

        titleIds.put(172, R.string.TBI_Pic_RotateLeft);
        titleIds.put(173, R.string.TBI_Pic_RotateRight);
        titleIds.put(170, R.string.TBI_Pic_ZoomIn);
        titleIds.put(171, R.string.TBI_Pic_ZoomOut);
        titleIds.put(174, R.string.TBI_Pic_ZoomMode);
        titleIds.put(175, R.string.TBI_Pic_SetBkg);
        titleIds.put(176, R.string.TBI_Pic_Comic_Mode);
        titleIds.put(197, R.string.TBI_Net_OnlineUpdate);

        titleIds.put(1, R.string.TBI_Category_File);
        titleIds.put(2,
                R.string.TBI_Category_Chapter);
        titleIds.put(3, R.string.TBI_Category_Tool);

        titleIds.put(137, R.string.TBI_QuickSetting);
        titleIds.put(139, R.string.TBI_Html2Txt);
        titleIds.put(140, R.string.TBI_Txt2Html);

        titleIds.put(143, R.string.TBI_Font);
        titleIds.put(144,
                R.string.TBI_DayNeightMode);
        titleIds.put(145,
                R.string.TBI_ChineseCovertMode);

        titleIds.put(119, R.string.TBI_RotateScreen);

        titleIds.put(141, R.string.TBI_PinToStart);

        titleIds.put(146, R.string.TBI_ResetSetting);
        titleIds.put(147, R.string.TBI_PluginSetting);
        titleIds.put(148, R.string.TBI_ScreenSetting);
        titleIds.put(151, R.string.TBI_HabitSeting);
        titleIds.put(152, R.string.TBI_PageTypeSeting);

        titleIds.put(153, R.string.menu_book_detail);
        titleIds.put(154, R.string.menu_book_comment);
        titleIds.put(155, R.string.common_web_discount);
        titleIds.put(156, R.string.menu_fast_recharge);
        titleIds.put(157, R.string.common_web_user_center);
        titleIds.put(158, R.string.common_web_tel);
        titleIds.put(159, R.string.common_um_share);
        titleIds.put(160, R.string.common_um_pay_mode);
        titleIds.put(163, R.string.common_read_day_gift);
        titleIds.put(164, R.string.common_read_free_book);
        titleIds.put(165, R.string.common_read_hot_rank);
        titleIds.put(167, R.string.common_read_book_list);
        titleIds.put(166, R.string.common_read_perfect_list);
        titleIds.put(168, R.string.common_senior_seting);
    }

    /**
     * Like getIconId, yields null for an unmapped key.
     */
    public static final Integer getTitleId(int key) {
        return titleIds.get(key);
    }

    /**
     * Stretches the bkg_kingreader drawable to exactly width by height without keeping its aspect
     * ratio. Returns null if decoding fails or any Exception or Error, out of memory included, is
     * thrown.
     */
    public static final Bitmap createBackground(Context context, int width,
            int height) {
        Bitmap bmp = null;

        Bitmap bkg = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false; // 实现图片不会缩放
            // Without inScaled set to false, decodeResource would first resize the image for the
            // display density, and createScaledBitmap would then scale an already resized copy.
            bkg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.bkg_kingreader, opts);
            if (bkg != null) {
                bmp = Bitmap.createScaledBitmap(bkg, width, height, true);
                // createScaledBitmap can hand back the source object itself when the requested
                // size equals the source size, and recycling it then would free the bitmap being
                // returned.
                if (bmp != bkg) {
                    bkg.recycle();
                }
            }
        } catch (Error e) {
        } catch (Exception e) {
        }

        return bmp;
    }

    /**
     * Decodes the file at full resolution. The loop body runs only for i equal to 1, so
     * inSampleSize stays 1 and a failed decode is not retried at a smaller size. On
     * OutOfMemoryError it requests a garbage collection and returns null; a missing or undecodable
     * file also gives null.
     */
    public static final Bitmap decodeBitmapFromFile(String file) {
        Bitmap bmp = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();

        for (int i = 1; i < 2; ++i) {
            try {
                opts.inSampleSize = i;
                bmp = BitmapFactory.decodeFile(file, opts);
                if (bmp != null) {
                    break;
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }

        return bmp;

    }

    /**
     * Returns bmp stretched to exactly width by height, which may be bmp itself when the sizes
     * already match. Returns null when bmp is null or recycled, or when scaling throws, including
     * out of memory and the zero or negative sizes that createScaledBitmap rejects. isFilter
     * selects bilinear filtering. The source is never recycled here.
     */
    public static final Bitmap scaleBitmap(Bitmap bmp, int width, int height,
            boolean isFilter) {
        try {
            if ((bmp != null) && !bmp.isRecycled()) {
                return Bitmap.createScaledBitmap(bmp, width, height, isFilter);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Returns bmp unchanged when either argument is null or its size already equals the screen
     * size; otherwise returns a stretched copy, or null if scaling fails. For a 720x1280 screen a
     * 600x800 image comes back as 720x1280, with aspect ratio ignored.
     */
    public static final Bitmap fitBitmapToScreen(Activity activity, Bitmap bmp) {
        if ((activity != null) && (bmp != null)) {
            int width = DeviceUtil.getScreenWidth(activity);
            int height = DeviceUtil.getScreenHeight(activity);
            if ((bmp.getWidth() != width) || (bmp.getHeight() != height)) {
                bmp = scaleBitmap(bmp, width, height, true);
            }
        }

        return bmp;
    }

    /**
     * A bitmap-backed drawable whose size differs from the screen is replaced by a new
     * BitmapDrawable around a screen-sized copy. Other drawable types, and drawables whose scaling
     * fails, come back as loaded. getDrawable throws Resources.NotFoundException for an unknown
     * id.
     */
    public static final Drawable getScaledDrawable(Activity activity, int id) {
        if (activity == null) {
            return null;
        }

        Drawable drawable = activity.getResources().getDrawable(id);
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            int width = DeviceUtil.getScreenWidth(activity);
            int height = DeviceUtil.getScreenHeight(activity);
            if ((bmp.getWidth() != width) || (bmp.getHeight() != height)) {
                bmp = scaleBitmap(bmp, width, height, true);
                if (bmp != null) {
                    drawable = new BitmapDrawable(bmp);
                }
            }
        }

        return drawable;
    }

    /**
     * Draws bmp through a desaturating filter into a new RGB_565 bitmap of the same size. RGB_565
     * has no alpha, so transparent source areas show as black. A null or recycled input, or
     * running out of memory, yields null rather than an exception.
     */
    public static final Bitmap toGrayscale(Bitmap bmp) {
        Bitmap grey = null;

        try {
            int h = bmp.getHeight();
            grey = Bitmap.createBitmap(bmp.getWidth(), h, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(grey);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the matrix into a luminance-weighted mix, giving each pixel equal
            // red, green and blue.
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmp, 0, 0, paint);
        } catch (Exception e) {
            grey = null;
        } catch (Error e) {
            // OOM
            grey = null;
        }

        return grey;
    }


    /** Frees a bitmap that is not needed any more (null or already freed is fine). */
    public static final void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
