// Stand-in for the download library's minified ColumnConverter (com.b.a.c.b.e): a(value) gives the stored
// column value, b(cursor, index) and b(text) read a field value back, a() the column type.
package com.b.a.c.b;

import android.database.Cursor;

public interface e {
    Object a(Object fieldValue);

    Object b(Cursor cursor, int index);

    Object b(String text);

    com.b.a.c.c.a_2 a();
}
