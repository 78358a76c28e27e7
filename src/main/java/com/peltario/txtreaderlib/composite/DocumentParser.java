package com.peltario.txtreaderlib.composite;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.b.e_2;

import com.peltario.txtreaderlib.file.data.CharsetDetector;

final class DocumentParser
{
	public static TextFactory parse(byte[] data)
	{
		TextFactory reader = null;

		if (data == null)
		{
			return reader;
		}

		InputStream stream = null;

		try
		{
			if (data.length > 0)
			{
				org.b.g.e.a = false;

				stream = new ByteArrayInputStream(data);

				org.b.d.c_2 lexer = new org.b.d.c_2(new org.b.d.d_2(stream, null));

				e_2 document = new e_2(lexer);

				String encoding = CharsetDetector.toCharsetName(CharsetDetector.detect(data, 0, data.length));

				reader = parseTree(document, data.length, encoding);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception closeException)
				{
				}
			}
		}

		return reader;
	}

	public static TextFactory parseTree(e_2 document, int capacity, String encoding)
	{
		TextFactory result = null;
		try
		{
			if (document != null)
			{
				TextExtractor extractor = new TextExtractor(capacity);

				if (encoding != null)
					document.c(encoding);

				try
				{
					document.b(extractor);
				}
				catch (org.b.i.e parseException)
				{
					// retry once from scratch with the encoding the parser reports
					String str = document.f();

					extractor.clear();
					document.j();
					document.c(str);
					document.b(extractor);
				}

				result = extractor.build();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
