// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PTGZip
{
	public static byte[] Zip(byte[] data) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream zip = new GZIPOutputStream(bytes))
		{
			zip.write(data);
		}
		return bytes.toByteArray();
	}

	public static byte[] Unzip(byte[] data) throws IOException
	{
		try (GZIPInputStream unzip = new GZIPInputStream(new ByteArrayInputStream(data)))
		{
			return unzip.readAllBytes();
		}
	}
}
