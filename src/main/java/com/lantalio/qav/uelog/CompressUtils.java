/*
 * Writes a string's bytes, gzip-compressed, to a file path; failures are only printed, not thrown,
 * so the caller gets no signal that the file is missing or partial.
 */
package com.lantalio.qav.uelog;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtils {

	public static void doCompressString(String content, String compressFilePath) {
		InputStream is = null;
		GZIPOutputStream os = null;
		try {
			is = new ByteArrayInputStream(content.getBytes());
			os = new GZIPOutputStream(new FileOutputStream(compressFilePath));
			byte[] temp = new byte[1024];
			int length = -1;
			while ((length = is.read(temp)) > 0) {
				os.write(temp, 0, length);
			}
			os.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			safeClose(is);
			safeClose(os);
		}
	}

	/**
	 * Closes a possibly null stream and swallows IOException, so cleanup in finally cannot replace
	 * the earlier outcome.
	 */
	public static void safeClose(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException ignore) {
		}
	}
}
