/*
 * Percent-encodes text for a form body. writeUTF produces the string's modified UTF-8 bytes, and
 * each byte is then kept if it is a letter, digit, '.', '-', '*' or '_', turned into '+' if it is
 * a space, or written as lowercase %xx otherwise. For example, "a b" gives "a+b" and "é" gives
 * "%c3%a9".
 */
package net.valvirio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EncoderString {

	/**
	 * writeUTF throws UTFDataFormatException, an IOException, when the encoded form exceeds 65535
	 * bytes.
	 */
	public static String encode(String text) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		StringBuffer buffer = new StringBuffer();
		dos.writeUTF(text);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

		// skip the two-byte length prefix written by writeUTF
		bis.read();
		bis.read();

		for (int b = bis.read(); b >= 0; b = bis.read()) {
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z')
					|| (b >= '0' && b <= '9') || b == '.' || b == '-' || b == '*' || b == '_') {
				buffer.append((char) b);
			} else if (b == ' ') {
				buffer.append('+');
			} else if (b < 128) {
				appendHex(b, buffer);
			} else if (b < 224) {
				appendHex(b, buffer);
				appendHex(bis.read(), buffer);
			} else if (b < 240) {
				appendHex(b, buffer);
				appendHex(bis.read(), buffer);
				appendHex(bis.read(), buffer);
			}
		}

		return buffer.toString();
	}

	private static void appendHex(int b, StringBuffer buffer) {
		buffer.append('%');
		// Pads single hex digits, so 10 becomes %0a.
		if (b < 16) {
			buffer.append('0');
		}
		buffer.append(Integer.toHexString(b));
	}

}
