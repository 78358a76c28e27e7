package com.peltario.txtreaderlib.viewer.annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations (highlighted ranges with notes) of one book.
 */
public class AnnotationSet {

    /** One annotated range. */
    public static class Annotation {
        public long start;
        public long end;
        public int color;
        public String note;
    }

    public String md5;
    public final List<Annotation> annotations = new ArrayList<>();

    public void add(Annotation a) {
        annotations.add(a);
    }

    public int size() {
        return annotations.size();
    }
}
