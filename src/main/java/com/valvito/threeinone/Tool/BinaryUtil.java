package com.valvito.threeinone.Tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * this class perform various utilities on binary.
 */
public class BinaryUtil {
	private static final int HEX_FORMAT = 16;
	private static final int HEX_FIELD_LENGTH = 2;

	private BinaryUtil() {
	}

	/**
	 * Converts hex string to bytes.<br>
	 * For example: hex string "7CEA" to the byte array{0x7C,0xEA}
	 *
	 * @param hex
	 * @return
	 * @throws IllegalArgumentException
	 *             if given hex length is not an even number.
	 */
	public static byte[] hexString2Bytes(final String hex)
			throws IllegalArgumentException {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException(
					"String length should be even number, but it is:" + hex);
		}
		final byte[] bytes = new byte[hex.length() / HEX_FIELD_LENGTH];
		for (int i = 0, index = 0; i < bytes.length; i++, index += HEX_FIELD_LENGTH) {
			bytes[i] = unsignedInt2Byte(Integer.parseInt(
					hex.substring(index, index + HEX_FIELD_LENGTH), HEX_FORMAT));
		}
		return bytes;
	}

	/**
	 * Converts an unsigned int value to a byte. For example, 0xFE will be -2.
	 *
	 * @param unsignedInt
	 * @return the byte value of given int.
	 */
	public static byte unsignedInt2Byte(final int unsignedInt) {
		return (byte) (unsignedInt % 256);
	}

	/**
	 * Converts a signed byte to unsigned int. For example, -2 will be 0xFE.
	 *
	 * @param signedByte
	 * @return the byte value of given int.
	 */
	public static int byte2UnsignedInt(final byte signedByte) {
		return (signedByte & 0xFF);
	}

	/**
	 * Converts bytes to hex String.<br>
	 * For example the byte array{0x7C,0xEA} to hex string "7CEA".
	 *
	 * @param bytes
	 *            the byte array.
	 * @return the hex String.
	 */
	public static String bytes2HexString(final byte[] bytes) {
		return bytes2HexString(bytes, 0, bytes.length);
	}

	/**
	 * Converts bytes to hex String.<br>
	 * For example the byte array{0x7C,0xEA} to hex string "7CEA".
	 *
	 * @param bytes
	 *            the byte array.
	 * @param offset
	 *            the offset of given bytes.
	 * @param length
	 *            the length from offset.
	 * @return the hex String.
	 * @throws NullPointerException
	 *             if given byte array is null.
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the offset+length is out of the bounds of given byte
	 *             array.
	 */
	public static String bytes2HexString(final byte[] bytes, int offset,
			final int length) {
		final StringBuilder result = new StringBuilder(length
				* HEX_FIELD_LENGTH);
		final int bound = offset + length;
		for (; offset < bound; offset++) {
			result.append(String.format("%02X", byte2UnsignedInt(bytes[offset])));
		}
		return result.toString();
	}

	public static byte[] build(String data) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write(data.getBytes());
		os.write(0xAA);
		os.write(2);
		LogUtil.i("----------"+os.toByteArray());
		return os.toByteArray();
	}
}
