/*
 * Concatenates byte arrays into one new array, skipping null entries and returning null when their
 * combined length is zero.
 */
package com.dorlenor.im.http;

public class ByteUtil
{
	// 可变长参数
	/**
	 * 链接任意个字节数组
	 */
	public static byte[] comboBytesArray(byte[]... bytesArray)
	{
		// 这里计算字节总长度
		int allLength = 0;// 需要读取的总长度
		for (byte[] bytes : bytesArray)
		{
			if (bytes == null)
				continue;
			allLength += bytes.length;
		}
		// Empty input, all-null input or only zero-length arrays give null, not an empty array.
		if (allLength <= 0)
		{
			return null;
		}
		byte[] newBytes = new byte[allLength];
		// 开始元素起始位置
		int currentPos = 0;
		// 填充新的字节数组
		for (byte[] bytes : bytesArray)
		{
			if (bytes == null)
			{
				continue;
			}
			// 将当前数组依次放入新的字节数组
			System.arraycopy(bytes, 0, newBytes, currentPos, bytes.length);
			currentPos += bytes.length;
		}
		return newBytes;
	}
}
