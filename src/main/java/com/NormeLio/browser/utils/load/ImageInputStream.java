/*
 * Input stream over a local image file that undoes a byte transform on the fly: each of the first
 * 1024 bytes is XORed with its position. The single-byte read tracks the stream position in
 * totalBybyte. The array read tracks it in total and XORs by index within the buffer. getBitmap in
 * PhotoUtils reads the whole file with one array read sized by available, so the buffer index
 * equals the file offset.
 */
package com.NormeLio.browser.utils.load;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 根据本地图片 缓存 解析获取的到缓存
 * 
 */
public class ImageInputStream extends InputStream {

	protected byte[] data;// 以字节流的形式获取jpg图片

	protected int start = 0;// 数组起始脚标
	
	/**
	 * Number of leading bytes that carry the XOR transform.
	 */
	private static final int REVERSE_LENGTH = 1024;// 反转图片大小
	int totalBybyte = 0;// 实现read()方法时发送的总字节数
	int total = 0;// 实现read(byte[] buffer)时发送的总字节数
	private String path;// 文件路径
	private File file;// 文件对象
	private FileInputStream fis;

	public ImageInputStream() {
	}

	/**
	 * Instantiates a new image input stream byte.
	 * 
	 * @param imageFile
	 *            the image file
	 */
	public ImageInputStream(File imageFile) {
		file = imageFile;
		initData();
	}

	public ImageInputStream(String path) {
		this.path = path;
		file = new File(this.path);
		initData();
	}

	private void initData() {
		try {
			// If opening fails the error is only printed, fis stays null, and later reads throw
			// NullPointerException.
			fis = new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int read() throws IOException {
		int flag = fis.read();
		if (totalBybyte < REVERSE_LENGTH) {
			// Once 1024 bytes have been returned, bytes pass through unchanged.
			flag = flag ^ totalBybyte;
		}
		totalBybyte++;
		return flag;
	}

	@Override
	public int read(byte[] bytes) throws IOException {
		int flag = fis.read(bytes);
		if (total < REVERSE_LENGTH) {// 需要做处理的时候
			if (bytes.length < REVERSE_LENGTH) {
				for (int i = 0; i < bytes.length; i++) {
					// The cast keeps the low 8 bits of the index, so byte 300 is XORed with 300 &
					// 0xFF = 44.
					bytes[i] = (byte) (bytes[i] ^ i);
				}
			} else {
				for (int i = 0; i < REVERSE_LENGTH; i++) {
					bytes[i] = (byte) (bytes[i] ^ i);
				}
			}
		}
		// Counts the buffer length, not the bytes actually read, so one full 1024-byte buffer ends
		// the transform.
		total += bytes.length;
		return flag;
	}

	@Override
	public int available() throws IOException {
		// Gives the whole file length whatever has been read so far; getBitmap sizes its buffer
		// from this.
		return (int) file.length();
	}

	@Override
	public void close() throws IOException {
		if (fis != null) {
			fis.close();
		}
	}

}
