package com.peltario.txtreaderlib.composite;

import org.b.a_2;
import org.b.b_2;
import org.b.h.ad;
import org.b.h.ae;
import org.b.h.aj;
import org.b.h.n;
import org.b.h.r;
import org.b.h.u;
import org.b.h.w;
import org.b.h.x;
import org.b.h.y;
import org.b.i.p;

import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;

final class TextExtractor implements org.b.d_2
{
	private static final int DEFAULT_CAPACITY = 512 * 1024;

	private static final String LINE_BREAK = "\r\n";

	private ChapterIndex anchors = new ChapterIndex();

	private StringBuffer text;

	public TextExtractor(int capacity)
	{
		if (capacity > 0)
			this.text = new StringBuffer(capacity);
		else
			this.text = new StringBuffer(DEFAULT_CAPACITY);
	}

	public TextExtractor()
	{
		this(0);
	}

	@Override
	public boolean a(b_2 node)
	{
		if ((node instanceof org.b.e.d_2))
		{
			b_2 parent = node.f();

			if ((parent != null) && (!(parent instanceof r)) && (!(parent instanceof w)) && (!(parent instanceof x)) && (!(parent instanceof ad)) && (!(parent instanceof u))
					&& (!(parent instanceof n)) && (!(parent instanceof aj)))
			{
				String fullText = p.a(node.l());

				this.text.append(fullText);
			}
		}
		else if ((node instanceof u))
		{
			u link = (u) node;

			String fullText = p.a(link.F()).trim();

			Chapter anchor = new Chapter(this.text.length(), this.text.length() + fullText.length());

			anchor.title = link.E();

			// ex:<a name="aa"></a>
			a_2 attribute = link.d("name");

			// <a id="aa"></a>
			if (attribute == null)
				attribute = link.d("id");

			if (attribute != null)
				anchor.name = attribute.c();

			if (fullText.length() > 0)
			{
				this.text.append(fullText);
			}

			this.anchors.add(anchor);
		}
		else if ((node instanceof y) || (node instanceof ae) || (node instanceof org.b.h.d_2))
		{
			this.text.append(LINE_BREAK);
		}

		return false;
	}

	public void clear()
	{
		if (this.text.length() > 0)
			this.text.delete(0, this.text.length());
	}

	public TextFactory build()
	{
		return TextFactory.fromText(this.text.toString(), this.anchors);
	}
}
