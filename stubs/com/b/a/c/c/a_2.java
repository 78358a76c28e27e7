// Stand-in for the download library's minified ColumnDbType (com.b.a.c.c.a_2): how a converted column is stored.
package com.b.a.c.c;

public enum a_2 {
    INTEGER,
    REAL,
    TEXT,
    BLOB
}
