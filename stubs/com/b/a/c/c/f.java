// Stand-in for the download library's minified Selector (com.b.a.c.c.f): a(type) selects every stored
// object of that type.
package com.b.a.c.c;

public class f {

    private final Class<?> type;

    private f(Class<?> type) {
        this.type = type;
    }

    public static f a(Class<?> type) {
        return new f(type);
    }

    public Class<?> getEntityType() {
        return type;
    }
}
