// Stand-in for the HTML parser library's minified Parser (org.b.e_2): a lenient HTML reader. c(charset)
// sets the charset the page is read in, f() gives it, j() starts over, b(visitor) reads the page into
// nodes and visits every node in document order. Script and style bodies are kept as raw text.
package org.b;

import org.b.e.TagNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class e_2 {

    private static final Set<String> EMPTY_TAGS = new HashSet<String>(Arrays.asList(
            "br", "img", "hr", "meta", "link", "input", "area", "base", "col", "param", "embed", "source", "wbr"));

    private final org.b.d.c_2 lexer;
    private String charset;
    private List<b_2> roots;

    public e_2(org.b.d.c_2 lexer) {
        this.lexer = lexer;
        this.charset = lexer.getPage().getCharset() != null ? lexer.getPage().getCharset() : "ISO-8859-1";
    }

    public void c(String charset) {
        this.charset = charset;
        this.roots = null;
    }

    public String f() {
        return charset;
    }

    public void j() {
        roots = null;
    }

    public void b(d_2 visitor) throws org.b.i.e {
        if (roots == null) {
            try {
                roots = parse(new String(lexer.getPage().getBytes(), charset));
            } catch (UnsupportedEncodingException e) {
                throw new org.b.i.e("unsupported charset " + charset, e);
            }
        }
        for (b_2 node : roots) {
            node.accept(visitor);
        }
    }

    private List<b_2> parse(String html) {
        List<b_2> top = new ArrayList<b_2>();
        List<TagNode> open = new ArrayList<TagNode>();
        int i = 0;
        int length = html.length();
        while (i < length) {
            int lt = html.indexOf('<', i);
            if (lt < 0) {
                lt = length;
            }
            if (lt > i) {
                addNode(top, open, new org.b.e.d_2(html.substring(i, lt)));
            }
            if (lt >= length) {
                break;
            }
            if (html.startsWith("<!--", lt)) {
                int end = html.indexOf("-->", lt + 4);
                i = end < 0 ? length : end + 3;
                continue;
            }
            int gt = findTagEnd(html, lt + 1);
            if (gt < 0) {
                addNode(top, open, new org.b.e.d_2(html.substring(lt)));
                break;
            }
            String inside = html.substring(lt + 1, gt);
            i = gt + 1;
            if (inside.startsWith("!") || inside.startsWith("?")) {
                continue;
            }
            if (inside.startsWith("/")) {
                String name = inside.substring(1).trim().toLowerCase(Locale.US);
                for (int k = open.size() - 1; k >= 0; k--) {
                    if (open.get(k).getTagName().equals(name)) {
                        while (open.size() > k) {
                            open.remove(open.size() - 1);
                        }
                        break;
                    }
                }
                continue;
            }
            boolean selfClosing = inside.endsWith("/");
            if (selfClosing) {
                inside = inside.substring(0, inside.length() - 1);
            }
            int nameEnd = 0;
            while (nameEnd < inside.length() && !Character.isWhitespace(inside.charAt(nameEnd))) {
                nameEnd++;
            }
            String name = inside.substring(0, nameEnd).toLowerCase(Locale.US);
            if (name.length() == 0) {
                addNode(top, open, new org.b.e.d_2(html.substring(lt, gt + 1)));
                continue;
            }
            TagNode tag = newTag(name);
            tag.init(name, attributes(inside.substring(nameEnd)));
            addNode(top, open, tag);
            if (name.equals("script") || name.equals("style")) {
                int end = html.toLowerCase(Locale.US).indexOf("</" + name, i);
                if (end < 0) {
                    end = length;
                }
                if (end > i) {
                    tag.add(new org.b.e.d_2(html.substring(i, end)));
                }
                int close = html.indexOf('>', end);
                i = close < 0 ? length : close + 1;
                continue;
            }
            if (!selfClosing && !EMPTY_TAGS.contains(name)) {
                open.add(tag);
            }
        }
        return top;
    }

    private static int findTagEnd(String html, int from) {
        char quote = 0;
        for (int k = from; k < html.length(); k++) {
            char c = html.charAt(k);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return k;
            }
        }
        return -1;
    }

    private static void addNode(List<b_2> top, List<TagNode> open, b_2 node) {
        if (open.isEmpty()) {
            top.add(node);
        } else {
            open.get(open.size() - 1).add(node);
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> result = new HashMap<String, String>();
        int k = 0;
        int n = text.length();
        while (k < n) {
            while (k < n && Character.isWhitespace(text.charAt(k))) {
                k++;
            }
            int start = k;
            while (k < n && text.charAt(k) != '=' && !Character.isWhitespace(text.charAt(k))) {
                k++;
            }
            if (start == k) {
                k++;
                continue;
            }
            String key = text.substring(start, k).toLowerCase(Locale.US);
            while (k < n && Character.isWhitespace(text.charAt(k))) {
                k++;
            }
            String value = "";
            if (k < n && text.charAt(k) == '=') {
                k++;
                while (k < n && Character.isWhitespace(text.charAt(k))) {
                    k++;
                }
                if (k < n && (text.charAt(k) == '"' || text.charAt(k) == '\'')) {
                    char quote = text.charAt(k++);
                    int end = text.indexOf(quote, k);
                    if (end < 0) {
                        end = n;
                    }
                    value = text.substring(k, end);
                    k = end + 1;
                } else {
                    int begin = k;
                    while (k < n && !Character.isWhitespace(text.charAt(k))) {
                        k++;
                    }
                    value = text.substring(begin, k);
                }
            }
            result.put(key, value);
        }
        return result;
    }

    private static TagNode newTag(String name) {
        if (name.equals("a")) return new org.b.h.u();
        if (name.equals("script")) return new org.b.h.r();
        if (name.equals("style")) return new org.b.h.w();
        if (name.equals("title")) return new org.b.h.x();
        if (name.equals("select") || name.equals("option")) return new org.b.h.ad();
        if (name.equals("head")) return new org.b.h.n();
        if (name.equals("textarea")) return new org.b.h.aj();
        if (name.equals("tr")) return new org.b.h.ae();
        if (name.equals("div")) return new org.b.h.d_2();
        if (name.equals("p") || name.equals("br") || name.equals("li")
                || (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6')) {
            return new org.b.h.y();
        }
        return new TagNode();
    }
}
