/*
 * Computes MD5 digests through one shared MessageDigest and folds a string's digest into a long.
 */
package com.lanrero.framework.crypto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static MessageDigest digester;

	static {
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Serialized because all callers share one MessageDigest.
	 */
	public static synchronized byte[] digest(byte[] bytes) {
		return digester.digest(bytes);
	}

	public static long hashLong(String uuid) {
		long code;
		byte[] digest = digest(uuid.getBytes());
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.put(digest, 0, 8);
		((Buffer) buffer).flip();
		// ByteBuffer is big-endian by default, so digest byte 0 becomes the long's top byte.
		code = buffer.getLong();
		return code;
	}
}
