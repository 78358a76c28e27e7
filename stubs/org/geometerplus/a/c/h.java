// Stand-in for the e-book engine's minified reader app (org.geometerplus.a.c.h), made for one widget.
// a(name, action) registers an action and a(name, params) runs one ("nextPage" / "previousPage" turn the
// page); a(book, position, null) opens a book; t() closes it; e() the book view; u.b(chapter, paragraph,
// character) goes to a place; n() the current chapter in the table of contents w.b; a(36, false) a bookmark
// of the current place; o/p/q/r the left/right/top/bottom margins (px); b().h the line spacing;
// l.b the page-turn animation; f() / q().b() / i() lay out and repaint; a(byte) / a(boolean) line-space
// settings.
package org.geometerplus.a.c;

import android.content.Context;

import org.geometerplus.a.a.c_2;
import org.geometerplus.a.b.d_2;
import org.geometerplus.zlibrary.a.l.f;
import org.geometerplus.zlibrary.b.c.ae;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import java.util.HashMap;
import java.util.Map;

public class h {

    public static class Spacing {
        private org.geometerplus.zlibrary.a.p.j value = new org.geometerplus.zlibrary.a.p.j(120);

        public void a(org.geometerplus.zlibrary.a.p.j value) {
            this.value = value;
        }
    }

    public static class Styles {
        public final Spacing h = new Spacing();
    }

    public static class Repainter {
        private final h app;

        Repainter(h app) {
            this.app = app;
        }

        public void b() {
            app.i();
        }
    }

    public static class Navigator {
        private final h app;

        Navigator(h app) {
            this.app = app;
        }

        public void b(int chapter, int paragraph, int character) {
            app.view.moveTo(chapter, paragraph, character);
        }
    }

    public static class Animation {
        private org.geometerplus.zlibrary.a.q.c_2.a_2 value = org.geometerplus.zlibrary.a.q.c_2.a_2.slide;

        public org.geometerplus.zlibrary.a.q.c_2.a_2 a() {
            return value;
        }

        public void a(org.geometerplus.zlibrary.a.q.c_2.a_2 value) {
            this.value = value;
        }
    }

    public static class PageTurning {
        public final Animation b = new Animation();
    }

    public static class Contents {
        public org.geometerplus.a.b.i b = new org.geometerplus.a.b.i("", 0);
    }

    public final f o = new f(24);
    public final f p = new f(24);
    public final f q = new f(24);
    public final f r = new f(24);
    public final Navigator u = new Navigator(this);
    public final PageTurning l = new PageTurning();
    public final Contents w = new Contents();

    private final ZLAndroidWidget widget;
    private final i view = new i(this);
    private final Styles styles = new Styles();
    private final Repainter repainter = new Repainter(this);
    private final Map<String, g> actions = new HashMap<String, g>();
    private byte lineSpace;
    private boolean lineSpaceBelowStored;

    public h(ZLAndroidWidget widget) {
        this.widget = widget;
        widget.setApp(this);
    }

    Context context() {
        return widget.getContext();
    }

    float lineSpacing() {
        return styles.h.value.a;
    }

    public void a(String name, g action) {
        actions.put(name, action);
    }

    /**
     * The names nextPage and previousPage turn the page here directly, so an action registered
     * under either name is never run, unlike FBReader, where every action name is looked up among
     * the registered actions.
     */
    public void a(String name, Object[] params) {
        if ("nextPage".equals(name)) {
            view.nextPage();
            i();
        } else if ("previousPage".equals(name)) {
            view.previousPage();
            i();
        } else {
            g action = actions.get(name);
            if (action != null) {
                action.a(params);
            }
        }
    }

    public void a(byte lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void a(boolean lineSpaceBelowStored) {
        this.lineSpaceBelowStored = lineSpaceBelowStored;
    }

    public void a(c_2 book, org.geometerplus.zlibrary.b.c.g position, Object unused) throws d_2 {
        view.open(book, position);
        org.geometerplus.a.b.i root = new org.geometerplus.a.b.i(book.title, 0);
        for (int k = 0; k < book.chapters.size(); k++) {
            root.e().add(new org.geometerplus.a.b.i(book.chapters.get(k).title, k));
        }
        w.b = root;
        i();
    }

    public void t() {
        view.close();
        w.b = new org.geometerplus.a.b.i("", 0);
        i();
    }

    public i e() {
        return view;
    }

    public org.geometerplus.a.b.i n() {
        c_2 book = view.book();
        if (book == null) {
            return null;
        }
        int chapter = view.chapter();
        return chapter < w.b.e().size() ? w.b.e().get(chapter) : null;
    }

    public org.geometerplus.a.a.g a(int maxLength, boolean unused) {
        c_2 book = view.book();
        if (book == null) {
            return null;
        }
        ae place = view.C();
        String text = book.chapters.get(place.j()).paragraphs.get(place.k());
        text = text.substring(Math.min(place.l(), text.length()));
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        return new org.geometerplus.a.a.g(text, place.j(), place.k(), place.l());
    }

    public Styles b() {
        return styles;
    }

    public void f() {
        view.relayout();
    }

    public Repainter q() {
        return repainter;
    }

    public void i() {
        widget.postInvalidate();
    }
}
