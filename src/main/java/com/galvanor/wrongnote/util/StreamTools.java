/*
 * Copies a stream to memory in 1024-byte chunks until it ends, always closes it, and decodes the
 * bytes with the platform default charset.
 */
package com.galvanor.wrongnote.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

	public static String readToString(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		try {
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
		} finally {
			inStream.close();
		}
		return outStream.toString();
	}

}
