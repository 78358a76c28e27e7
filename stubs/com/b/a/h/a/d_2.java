// Stand-in for the download library's minified @ViewInject (com.b.a.h.a.d_2): a() is the id of the view
// that com.b.a.d_2 puts into the annotated field.
package com.b.a.h.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface d_2 {
    int a();
}
