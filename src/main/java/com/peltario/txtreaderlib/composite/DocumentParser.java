/*
 * Turns raw HTML bytes into a TextFactory. parse detects the charset from the whole array and
 * builds an htmlparser Parser over the bytes. parseTree then runs a TextExtractor over every node
 * to collect plain text and link anchors. Any failure, and empty or null input, gives null rather
 * than an exception.
 */
package com.peltario.txtreaderlib.composite;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.htmlparser.Parser;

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
				// This static flag applies to every htmlparser parser in the process from here on.
				org.htmlparser.scanners.ScriptScanner.STRICT = false;

				stream = new ByteArrayInputStream(data);

				org.htmlparser.lexer.Lexer lexer = new org.htmlparser.lexer.Lexer(new org.htmlparser.lexer.Page(stream, null));

				Parser document = new Parser(lexer);

				String encoding = CharsetDetector.toCharsetName(CharsetDetector.detect(data, 0, data.length));

				// The byte count serves as the starting capacity of the text buffer.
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

	public static TextFactory parseTree(Parser document, int capacity, String encoding)
	{
		TextFactory result = null;
		try
		{
			if (document != null)
			{
				TextExtractor extractor = new TextExtractor(capacity);

				if (encoding != null)
					document.setEncoding(encoding);

				try
				{
					document.extractAllNodesThatMatch(extractor);
				}
				catch (org.htmlparser.util.EncodingChangeException parseException)
				{
					// retry once from scratch with the encoding the parser reports
					String str = document.getEncoding();

					// Drops the text the first attempt gathered so it is not repeated in the
					// retry.
					extractor.clear();
					document.reset();
					document.setEncoding(str);
					document.extractAllNodesThatMatch(extractor);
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
