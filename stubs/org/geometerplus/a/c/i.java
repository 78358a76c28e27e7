// Stand-in for the e-book engine's minified book view (org.geometerplus.a.c.i): the open book and the place
// being read (chapter, paragraph, character), laid out page by page by the widget. N() place and size in
// paragraphs, b(n) goes to paragraph n of the book, C() the place, q() the title, V() back to the start,
// W() page number within the chapter, X() first line (always 0: pages start on a line), y()/x() height and
// width, d()/c() left and right text edges; f/g/h(x, y) (selection) are not supported and do nothing.
package org.geometerplus.a.c;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import org.geometerplus.a.a.c_2;
import org.geometerplus.zlibrary.b.c.ab;
import org.geometerplus.zlibrary.b.c.ae;

import java.util.ArrayList;
import java.util.List;

public class i extends ab {

    private final h app;
    private c_2 book;
    private int chapter;
    private int paragraph;
    private int character;
    private int pageInChapter;
    private ae pageEnd;
    private final List<ae> history = new ArrayList<ae>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;

    i(h app) {
        this.app = app;
    }

    synchronized void open(c_2 book, ae start) {
        this.book = book;
        history.clear();
        pageInChapter = 0;
        if (start != null) {
            moveTo(start.j(), start.k(), start.l());
        } else {
            moveTo(0, 0, 0);
        }
    }

    synchronized void close() {
        book = null;
        pageEnd = null;
    }

    synchronized c_2 book() {
        return book;
    }

    synchronized int chapter() {
        return chapter;
    }

    synchronized void moveTo(int chapter, int paragraph, int character) {
        if (book == null) {
            return;
        }
        this.chapter = Math.max(0, Math.min(chapter, book.chapters.size() - 1));
        List<String> paragraphs = book.chapters.get(this.chapter).paragraphs;
        this.paragraph = Math.max(0, Math.min(paragraph, paragraphs.size() - 1));
        this.character = Math.max(0, Math.min(character, paragraphs.get(this.paragraph).length()));
        pageEnd = null;
    }

    synchronized void nextPage() {
        if (book == null || pageEnd == null) {
            return;
        }
        if (pageEnd.j() == chapter && pageEnd.k() == paragraph && pageEnd.l() == character) {
            return;
        }
        history.add(new ae(chapter, paragraph, character));
        boolean newChapter = pageEnd.j() != chapter;
        moveTo(pageEnd.j(), pageEnd.k(), pageEnd.l());
        pageInChapter = newChapter ? 0 : pageInChapter + 1;
    }

    synchronized void previousPage() {
        if (book == null) {
            return;
        }
        if (!history.isEmpty()) {
            ae back = history.remove(history.size() - 1);
            boolean newChapter = back.j() != chapter;
            moveTo(back.j(), back.k(), back.l());
            pageInChapter = newChapter ? 0 : Math.max(0, pageInChapter - 1);
        } else if (paragraph > 0 || character > 0) {
            moveTo(chapter, 0, 0);
            pageInChapter = 0;
        } else if (chapter > 0) {
            moveTo(chapter - 1, 0, 0);
            pageInChapter = 0;
        }
    }

    /** Drops the current layout, so the next drawing lays the page out again. */
    synchronized void relayout() {
        pageEnd = null;
    }

    /** Draws the page that starts at the current place, and notes where it ends. */
    public synchronized void draw(Canvas canvas, int width, int height, int textColor) {
        this.width = width;
        this.height = height;
        if (book == null) {
            return;
        }
        org.geometerplus.zlibrary.b.c.a.g.Base style = org.geometerplus.zlibrary.b.c.a.g.a().d();
        float sp = style.k.a() * (style.i.a() * 10 - 100) / 100f;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Math.max(6f, sp),
                app.context().getResources().getDisplayMetrics()));
        paint.setColor(textColor);
        float spacing = app.lineSpacing();
        float multiplier = spacing >= 50 ? spacing / 100f : 1f;
        float extra = spacing >= 50 ? 0f : spacing;
        int left = app.o.a();
        int top = app.q.a();
        int textWidth = Math.max(1, width - left - app.p.a());
        int bottom = height - app.r.a();
        int y = top;
        int chapterIndex = chapter;
        int paragraphIndex = paragraph;
        int from = character;
        List<String> paragraphs = book.chapters.get(chapterIndex).paragraphs;
        ae end = null;
        while (end == null) {
            if (paragraphIndex >= paragraphs.size()) {
                end = chapterIndex + 1 < book.chapters.size() ? new ae(chapterIndex + 1, 0, 0)
                        : new ae(chapterIndex, paragraph, character);
                break;
            }
            String text = paragraphs.get(paragraphIndex);
            StaticLayout layout = new StaticLayout(text.substring(Math.min(from, text.length())), paint, textWidth,
                    Layout.Alignment.ALIGN_NORMAL, multiplier, extra, false);
            int lines = layout.getLineCount();
            int fit = 0;
            while (fit < lines && y + layout.getLineBottom(fit) <= bottom) {
                fit++;
            }
            canvas.save();
            canvas.translate(left, y);
            canvas.clipRect(0, 0, textWidth, fit < lines ? layout.getLineTop(fit) : layout.getHeight());
            layout.draw(canvas);
            canvas.restore();
            if (fit < lines) {
                int start = from + layout.getLineStart(fit);
                end = fit == 0 && y == top ? new ae(chapterIndex, paragraphIndex + 1, 0)
                        : new ae(chapterIndex, paragraphIndex, start);
                break;
            }
            y += layout.getHeight() + (int) (paint.getTextSize() / 2);
            paragraphIndex++;
            from = 0;
        }
        pageEnd = end;
    }

    private int paragraphsBefore(int chapterIndex) {
        int count = 0;
        for (int k = 0; k < chapterIndex && k < book.chapters.size(); k++) {
            count += book.chapters.get(k).paragraphs.size();
        }
        return count;
    }

    public synchronized ab.a_2 N() {
        if (book == null) {
            return new ab.a_2(0, 0);
        }
        return new ab.a_2(paragraphsBefore(chapter) + paragraph, paragraphsBefore(book.chapters.size()));
    }

    public synchronized void b(int position) {
        if (book == null) {
            return;
        }
        int rest = Math.max(0, position);
        for (int k = 0; k < book.chapters.size(); k++) {
            int size = book.chapters.get(k).paragraphs.size();
            if (rest < size || k == book.chapters.size() - 1) {
                history.clear();
                pageInChapter = 0;
                moveTo(k, rest, 0);
                return;
            }
            rest -= size;
        }
    }

    public synchronized ae C() {
        return new ae(chapter, paragraph, character);
    }

    public synchronized String q() {
        return book == null ? null : book.title;
    }

    public synchronized void V() {
        history.clear();
        pageInChapter = 0;
        moveTo(0, 0, 0);
    }

    public synchronized int W() {
        return pageInChapter;
    }

    public int X() {
        return 0;
    }

    public int y() {
        return height;
    }

    public int x() {
        return width;
    }

    public int d() {
        return app.o.a();
    }

    public int c() {
        return width - app.p.a();
    }

    public void f(int x, int y) {
    }

    public void g(int x, int y) {
    }

    public void h(int x, int y) {
    }
}
