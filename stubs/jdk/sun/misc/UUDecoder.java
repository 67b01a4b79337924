// Stand-in for the JDK's sun.misc.UUDecoder, removed from the JDK in Java 9.
package sun.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Decodes uuencoded text: a "begin" line, encoded lines, an "end" line.
 */
public class UUDecoder
{
	public void decodeBuffer(InputStream in, OutputStream out) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		String line = reader.readLine();
		while(line != null && !line.startsWith("begin"))
			line = reader.readLine();
		if(line == null)
			throw new IOException("UUDecoder: no begin line");

		while(true)
		{
			line = reader.readLine();
			if(line == null)
				throw new IOException("UUDecoder: no end line");
			if(line.startsWith("end"))
				break;
			if(line.length() == 0)
				continue;
			int len = (line.charAt(0) - ' ') & 0x3f;
			int pos = 1;
			while(len > 0)
			{
				int c1 = sixBits(line, pos);
				int c2 = sixBits(line, pos + 1);
				int c3 = sixBits(line, pos + 2);
				int c4 = sixBits(line, pos + 3);
				out.write((c1 << 2) | (c2 >> 4));
				if(len > 1)
					out.write(((c2 << 4) | (c3 >> 2)) & 0xff);
				if(len > 2)
					out.write(((c3 << 6) | c4) & 0xff);
				len -= 3;
				pos += 4;
			}
		}
		out.flush();
	}

	/**
	 * Trailing blanks that an editor dropped read as zero.
	 */
	private static int sixBits(String line, int pos)
	{
		if(pos >= line.length())
			return 0;
		return (line.charAt(pos) - ' ') & 0x3f;
	}
}
