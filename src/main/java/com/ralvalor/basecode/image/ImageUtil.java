/*
 * Writes Base64 content to a file. saveBlobToLocation checks its inputs, decodes through
 * HelpFunction.base64ToBytes, makes sure the directory exists, then writes the bytes and returns
 * the absolute path. Each failure it handles is logged and reported as null rather than thrown.
 */
package com.ralvalor.basecode.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralvalor.basecode.util.HelpFunction;

/**
 * 图片文件处理
 */
public class ImageUtil {

	private static final Logger log = LoggerFactory.getLogger(ImageUtil.class);

	private ImageUtil() {
	}

	/**
	 * 把 Base64 编码的二进制内容(如照片)保存为本地文件 saveDir/fileName.ext,目录不存在时创建。
	 * @param base64 Base64 文本(允许带换行)
	 * @param saveDir 保存目录
	 * @param fileName 文件名(不含扩展名)
	 * @param ext 扩展名(不含点),如 "jpg"
	 * @return 保存后的文件绝对路径;内容为空、不是合法 Base64 或写文件失败时为 null
	 */
	public static String saveBlobToLocation(String base64, String saveDir, String fileName, String ext) {
		if (HelpFunction.isEmpty(base64) || HelpFunction.isEmpty(saveDir) || HelpFunction.isEmpty(fileName)) {
			log.warn("保存二进制文件时内容、目录或文件名为空");
			return null;
		}
		byte[] data;
		try {
			data = HelpFunction.base64ToBytes(base64);
		} catch (IllegalArgumentException e) {
			log.error("二进制内容不是合法的Base64：" + e.getMessage());
			return null;
		}
		if (data == null || data.length == 0) {
			log.warn("二进制内容解码后为空");
			return null;
		}
		File dir = new File(saveDir);
		// isDirectory is checked first because mkdirs returns false for a directory that already
		// exists; a path taken by a plain file fails both tests and gives null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			log.error("创建目录【" + saveDir + "】失败");
			return null;
		}
		// An empty ext leaves off the dot: ("a", "") gives "a" and ("a", "jpg") gives "a.jpg".
		String name = HelpFunction.isEmpty(ext) ? fileName : fileName + "." + ext;
		File file = new File(dir, name);
		OutputStream out = null;
		try {
			// An existing file of the same name is overwritten.
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			log.error("写文件【" + file.getPath() + "】失败：" + e.getMessage());
			return null;
		} finally {
			// A failure to close is only logged; the path returned from the try block is still
			// returned.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
	}
}
