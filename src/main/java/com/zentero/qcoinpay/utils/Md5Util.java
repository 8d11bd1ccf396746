/*
 * Hashes text with MD5 using one byte per UTF-16 unit instead of its UTF-8 bytes, and formats byte
 * arrays as zero-padded hex.
 */
package com.zentero.qcoinpay.utils;

import com.zentero.framework.LogUtil;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5Util {
	
	
	/**
	 * Keeps the low byte of each UTF-16LE unit and skips units whose low byte is 0xff or 0xfe. The
	 * array is sized to the char count, so skipped units leave zero bytes at its end; for example,
	 * "ab" gives {0x61, 0x62}.
	 */
	public static byte[] getSourceBytes(String str) {
		int len = str.length();
		byte[] b = str.getBytes(Charset.forName("UTF-16LE"));

		LogUtil.log("----", "b.length = " + b.length);
		// 每个UTF-16LE单元的低字节，跳过0xff和0xfe
		byte[] source = new byte[len];
		int tmp = 0;
		for (int i = 0; i < b.length; i += 2) {
			if (b[i] == (byte) 0xff || b[i] == (byte) 0xfe) {
				continue;
			}
			source[tmp++] = b[i];

			if (tmp == len)
				break;
		}
		LogUtil.log("----","source.length = " + source.length);
		return source;
	}

	public static String md5Hex(String str) {
		try {
			byte[] source = getSourceBytes(str);

			char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str1[] = new char[tmp.length * 2];
			int k = 0;
			for (int i = 0; i < tmp.length; i++) {
				byte byte0 = tmp[i];
				// The byte is sign-extended to an int, and >>> 4 then & 0xf isolates the high
				// nibble, so 0xA5 gives 'a' then '5'.
				str1[k++] = hexdigits[byte0 >>> 4 & 0xf];
				str1[k++] = hexdigits[byte0 & 0xf];
			}
			return new String(str1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		if (bytes.length == 0) {
			return "";
		}
		
		byte[] buf = new byte[2*bytes.length];
		for(int i = 0; i< buf.length;i++){
			buf[i] = '0';
		}

		// The leading zero byte keeps the BigInteger non-negative. toString(16) drops leading
		// zeros, so {0x00, 0x0f} yields "f", which is right-aligned into "000f".
		byte[] tmp = new byte[bytes.length+1];
		tmp[0] = 0;
		System.arraycopy(bytes, 0, tmp, 1, bytes.length);
		BigInteger bi = new BigInteger(tmp);
		
		byte[] b2 =  bi.toString(16).getBytes();
		System.arraycopy(b2, 0, buf, buf.length - b2.length, b2.length);

		return new String(buf);
	}
}
