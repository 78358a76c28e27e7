/*
 * Reaches reader views through an Activity. showFloatingToolbar searches the window's view tree
 * for a FloatingPanel and asks it to show the toolbar. showColorPicker builds and shows a
 * ColorPickerDialog. showMenuItems builds a list dialog from MenuResources titles whose picks go
 * to TextViewer.handleCommand.
 */
package com.peltario.txtreaderlib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.peltario.txtreaderlib.dialog.ColorPickerDialog;
import com.peltario.txtreaderlib.viewer.FloatingPanel;
import com.peltario.txtreaderlib.viewer.FloatingTextToolbar;
import com.peltario.txtreaderlib.viewer.TextViewer;

/**
 * Small UI helpers of the reader screen: the floating text toolbar, the colour picker and the
 * list of menu commands.
 */
public class UiUtils {

    /** Shows a text toolbar in the screen's floating panel at y (position: FloatingPanel.POS_*). */
    public static boolean showFloatingToolbar(Activity activity, int[] items, int[] ids, int y, int position,
                                              Object tag, FloatingTextToolbar.OnToolbarClickListener listener) {
        if (activity == null) {
            return false;
        }
        // Returns false when the window holds no FloatingPanel, so callers can tell the toolbar
        // was not shown.
        FloatingPanel panel = findPanel(activity.getWindow().getDecorView());
        if (panel == null) {
            return false;
        }
        panel.showTextToolbar(y, position, items, ids, listener, tag);
        return true;
    }

    /**
     * Searches depth-first in child order; the first FloatingPanel met wins, and its own children
     * are not searched.
     */
    private static FloatingPanel findPanel(View view) {
        if (view instanceof FloatingPanel) {
            return (FloatingPanel) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                FloatingPanel panel = findPanel(group.getChildAt(i));
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }

    public static void showColorPicker(Context context, int color, int titleRes, boolean showAlpha,
                                       ColorPickerDialog.OnColorPickListener listener) {
        ColorPickerDialog dialog = new ColorPickerDialog(context, color, showAlpha, listener);
        // The title is set before show so the dialog appears with it.
        dialog.setTitle(titleRes);
        dialog.show();
    }

    /** Lists the commands by their menu titles; picking one runs it on the viewer. */
    public static void showMenuItems(Activity activity, final TextViewer viewer, final int[] ids) {
        if (activity == null || ids == null || ids.length == 0) {
            return;
        }
        String[] titles = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            int res = MenuResources.getTitleId(ids[i]);
            // An id without a title resource shows as its number, so the list always has one row
            // per id.
            titles[i] = res != 0 ? activity.getString(res) : String.valueOf(ids[i]);
        }
        new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, and titles was built in ids order, so ids[which] is the
                // command on that row.
                viewer.handleCommand(ids[which]);
            }
        }).show();
    }
}
