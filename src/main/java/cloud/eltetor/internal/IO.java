/*
 * Drains a Reader into one String, copying up to 4096 chars per read until read returns -1.
 */
package cloud.eltetor.internal;

import java.io.IOException;
import java.io.Reader;

public class IO {
	/** Reads the reader to its end. */
	public static String toString(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) != -1)
			text.append(buffer, 0, read);
		return text.toString();
	}
}
