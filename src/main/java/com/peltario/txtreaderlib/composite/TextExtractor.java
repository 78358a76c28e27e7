/*
 * htmlparser filter that builds plain text and a link anchor index while it is offered each node.
 * accept always returns false, so the parser's result list stays empty and only build's output
 * counts. Visible text is appended in node order; paragraphs, table rows and divs add a line
 * break. Each link records the text range its label fills, and clear lets the same extractor run
 * again after an encoding change.
 */
package com.peltario.txtreaderlib.composite;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.tags.OptionTag;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TextareaTag;
import org.htmlparser.tags.HeadTag;
import org.htmlparser.tags.ScriptTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.StyleTag;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.tags.ParagraphTag;
import org.htmlparser.util.Translate;

import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;

final class TextExtractor implements org.htmlparser.NodeFilter
{
	private static final int DEFAULT_CAPACITY = 512 * 1024;

	private static final String LINE_BREAK = "\r\n";

	private ChapterIndex anchors = new ChapterIndex();

	private StringBuffer text;

	/**
	 * A capacity of 0 or less falls back to 512 Ki characters.
	 */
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
	public boolean accept(Node node)
	{
		if ((node instanceof org.htmlparser.nodes.TextNode))
		{
			Node parent = node.getParent();

			// Text whose parent is a LinkTag is skipped here because the LinkTag branch appends
			// the link text itself, and doing both would add it twice.
			if ((parent != null) && (!(parent instanceof ScriptTag)) && (!(parent instanceof StyleTag)) && (!(parent instanceof TitleTag)) && (!(parent instanceof OptionTag)) && (!(parent instanceof LinkTag))
					&& (!(parent instanceof HeadTag)) && (!(parent instanceof TextareaTag)))
			{
				String fullText = Translate.decode(node.getText());

				this.text.append(fullText);
			}
		}
		else if ((node instanceof LinkTag))
		{
			LinkTag link = (LinkTag) node;

			String fullText = Translate.decode(link.getLinkText()).trim();

			// The range is taken before the text is added. Example: with 10 characters collected
			// and link text "Next", the anchor spans 10 to 14.
			Chapter anchor = new Chapter(this.text.length(), this.text.length() + fullText.length());

			anchor.title = link.getLink();

			// ex:<a name="aa"></a>
			Attribute attribute = link.getAttributeEx("name");

			// <a id="aa"></a>
			if (attribute == null)
				attribute = link.getAttributeEx("id");

			if (attribute != null)
				anchor.name = attribute.getValue();

			if (fullText.length() > 0)
			{
				this.text.append(fullText);
			}

			// A link with empty text is still recorded, as an anchor of length zero.
			this.anchors.add(anchor);
		}
		else if ((node instanceof ParagraphTag) || (node instanceof TableRow) || (node instanceof org.htmlparser.tags.Div))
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
