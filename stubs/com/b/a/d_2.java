// Stand-in for the download library's minified ViewUtils (com.b.a.d_2): a(activity) and a(holder, view) set
// every field annotated @com.b.a.h.a.d_2(a = id) to the view with that id.
package com.b.a;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class d_2 {

    public static void a(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void a(Object holder, View view) {
        inject(holder, view);
    }

    private static void inject(Object target, View root) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            if (type.getName().startsWith("android.")) {
                break;
            }
            for (Field field : type.getDeclaredFields()) {
                com.b.a.h.a.d_2 inject = field.getAnnotation(com.b.a.h.a.d_2.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(inject.a()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
