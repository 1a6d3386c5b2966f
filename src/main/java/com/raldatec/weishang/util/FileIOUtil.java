/*
 * Stores objects by Java-serializing them in memory and passing the bytes to FileEnDecryptManager,
 * which writes them encrypted to a path; reading reverses those steps. saveObject and getObject
 * work as a pair, so a file can be read back by getObject only if it went through the same encrypt
 * call. It also copies plain files in chunks. Each method turns errors into false or null instead
 * of throwing.
 */
package com.raldatec.weishang.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 文件读写类
 * 
 */
public class FileIOUtil {

	/**
	 * 保存对象(序列化后加密写入文件)
	 * 
	 * @param strPath
	 *            文件路径
	 * @param obj
	 *            可序列化的对象
	 * @return 是否成功
	 */
	public static boolean saveObject(String strPath, Object obj) {
		if (strPath == null || obj == null) {
			return false;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// The stream is closed before toByteArray so any data it still holds reaches bos
			// first.
			oos.close();
			return FileEnDecryptManager.getInstance().encrypt(bos.toByteArray(), strPath);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 读取对象(解密文件后反序列化)
	 * 
	 * @param strPath
	 *            文件路径
	 * @return 文件不存在或读取失败时返回null
	 */
	public static Object getObject(String strPath) {
		// A null from decrypt ends the read at once. A class that fails to deserialize also
		// returns null, through the catch.
		byte[] bData = FileEnDecryptManager.getInstance().decrypt(strPath);
		if (bData == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bData));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 复制文件
	 * 
	 * @param strSrcPath
	 *            源文件
	 * @param strDesPath
	 *            目标文件
	 * @param bRewrite
	 *            目标文件已存在时是否覆盖
	 * @return 是否成功
	 */
	public static boolean copyFile(String strSrcPath, String strDesPath, boolean bRewrite) {
		if (strSrcPath == null || strDesPath == null) {
			return false;
		}
		File srcFile = new File(strSrcPath);
		if (!srcFile.exists() || !srcFile.isFile()) {
			return false;
		}
		File desFile = new File(strDesPath);
		// An existing target is refused when bRewrite is false; when it is true the file is
		// truncated and overwritten, not appended to.
		if (desFile.exists() && !bRewrite) {
			return false;
		}
		File dirTemp = desFile.getParentFile();
		if (dirTemp != null && !dirTemp.exists()) {
			dirTemp.mkdirs();
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(srcFile);
			os = new FileOutputStream(desFile);
			// Copies in 4096-byte chunks, so a large file is never held in memory whole.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
		}
	}
}
