package com.peltario.txtreaderlib.composite;

import java.util.regex.Pattern;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.file.data.CharsetDetector;
import com.peltario.txtreaderlib.file.data.DataSource2;

/**
 * An HTML/XML page shown as plain text: on open the markup is read whole, scripts, styles and tags
 * are dropped, block ends become line breaks and entities are resolved; the text is kept in memory
 * as UTF-16 big-endian bytes.
 */
public class HtmlReader extends StreamedFile
{
	private static final Pattern DROPPED = Pattern.compile("(?is)<(script|style|head)[^>]*>.*?</\\1\\s*>|<!--.*?-->");
	private static final Pattern BREAKS = Pattern.compile("(?i)<\\s*(br|/p|/div|/h[1-6]|/li|/tr|p|div)\\b[^>]*>");
	private static final Pattern TAGS = Pattern.compile("<[^>]*>");

	protected byte[] text;

	public HtmlReader(BinaryReader reader)
	{
		super(reader);
	}

	@Override
	public boolean open2(String path)
	{
		if (this.stream == null)
			return false;
		if (this.stream.isOpen())
			this.stream.close();
		if (!this.stream.open(path))
			return false;
		try
		{
			byte[] data = new byte[(int) this.stream.getLength()];
			this.stream.seek(0L);
			int n = Math.max(0, this.stream.read(data));
			byte encoding = CharsetDetector.detect(data, 0, n);
			int bom = CharsetDetector.bomLength(data, n, encoding);
			String markup = new String(data, bom, n - bom, CharsetDetector.toCharsetName(encoding));
			this.text = toText(markup).getBytes("UTF-16BE");
			this.dataSource = CharCodec.getCodec(DataSource2.UTF16BE);
			this.position = 0L;
			return true;
		}
		catch (Exception e)
		{
			this.stream.close();
			return false;
		}
	}

	static String toText(String markup)
	{
		String s = DROPPED.matcher(markup).replaceAll("");
		s = BREAKS.matcher(s).replaceAll("\n");
		s = TAGS.matcher(s).replaceAll("");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return s.replaceAll("\n[ \t]*\n[\\s]*", "\n");
	}

	@Override
	public boolean close()
	{
		if (!isOpen())
			return false;
		this.stream.close();
		this.text = null;
		this.dataSource = null;
		this.position = 0L;
		return true;
	}

	@Override
	public int readBytes(byte[] buffer)
	{
		if (!isOpen() || this.text == null)
			return -1;
		int n = (int) Math.min(buffer.length, this.text.length - this.position);
		if (n <= 0)
			return 0;
		System.arraycopy(this.text, (int) this.position, buffer, 0, n);
		this.position += n;
		return n;
	}

	@Override
	public long getLength2()
	{
		return (isOpen() && this.text != null) ? this.text.length : 0L;
	}

	@Override
	public CharSequence getFormatName()
	{
		return "HTML";
	}
}
