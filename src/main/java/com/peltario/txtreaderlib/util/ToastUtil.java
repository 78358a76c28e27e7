package com.peltario.txtreaderlib.util;

import com.peltario.comic.commonlib.util.ToastUtils;

/**
 * The reader's name for ToastUtils (showToast with a string resource and a duration).
 */
public class ToastUtil extends ToastUtils {
}
