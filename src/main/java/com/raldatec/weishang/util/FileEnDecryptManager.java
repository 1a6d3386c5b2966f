/*
 * Reads and writes files whose bytes are XORed with the low eight bits of their position, so the
 * same transform both encodes and decodes. encrypt writes an array to a path and decrypt reads a
 * path back into the original bytes, each giving false or null on bad input or any exception.
 */
package com.raldatec.weishang.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * 文件加密解密管理类
 * 
 */
public class FileEnDecryptManager {

	private static FileEnDecryptManager instance = null;

	private FileEnDecryptManager() {

	}

	public static FileEnDecryptManager getInstance() {
		// Locking on the class lets only one thread create the shared instance.
		synchronized (FileEnDecryptManager.class) {
			if (instance == null)
				instance = new FileEnDecryptManager();
			return instance;
		}
	}

	/**
	 * 文件加密
	 * 
	 * @param bSrcData
	 *            数据
	 * @param strDesPath
	 *            输出文件位置
	 * @return
	 */
	public boolean encrypt(byte[] bSrcData, String strDesPath) {
		boolean bRet = false;
		if (bSrcData != null && bSrcData.length != 0 && strDesPath != null
				&& strDesPath.length() != 0) {
			File desFile = new File(strDesPath);

			File dirTemp = desFile.getParentFile();
			if (!dirTemp.exists())// 判断父目录是否存在
				dirTemp.mkdirs();

			try {
				FileOutputStream fos = new FileOutputStream(desFile);
				try {
					for (int i = 0; i < bSrcData.length; ++i) {
						// Byte i is XORed with i truncated to a byte, so value 0x41 at position 3
						// is stored as 0x42, and the key repeats every 256 bytes.
						byte tmp = (byte) (bSrcData[i] ^ i);
						fos.write(tmp);
					}
					fos.flush();
				} finally {
					fos.close();
				}
				bRet = true;
			} catch (Exception e) {

			}
		}
		return bRet;
	}

	/**
	 * 文件解密
	 * 
	 * @param strSrcPath
	 *            加密文件路径
	 * @return 文件内容
	 */
	public byte[] decrypt(String strSrcPath) {
		byte[] bSrcData = null;
		if (strSrcPath != null && strSrcPath.length() != 0) {
			File file = new File(strSrcPath);
			if (file.exists() && file.isFile()) {
				try {
					final int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];

					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis,
							bufferSize);
					try {
						FileChannel fc = fis.getChannel();
						long len = fc.size();
						bSrcData = new byte[(int) len];
						int index = 0;
						while (true) {
							int readSize = bis.read(buffer);
							if (readSize == -1)
								break;
							for (int i = 0; i < readSize; ++i) {
								// index runs across all buffer reads, so the key stays aligned
								// with the file position instead of restarting at zero for each
								// 1024-byte chunk.
								bSrcData[index] = (byte) (buffer[i] ^ index);
								index++;
							}
						}
						// If fewer bytes arrived than the channel reported, the partial result is
						// discarded.
						if (index != len)
							bSrcData = null;
					} finally {
						bis.close();
					}
				} catch (Exception e) {
					bSrcData = null;
				}
			}
		}
		return bSrcData;
	}

}
