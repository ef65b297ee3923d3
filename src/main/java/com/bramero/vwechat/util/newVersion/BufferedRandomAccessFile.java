package com.bramero.vwechat.util.newVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that gathers writes in a 64 KB buffer and writes it out when full, before a
 * seek and on close, so a download written in small pieces costs few disk writes.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private final byte[] buffer = new byte[64 * 1024];
	private int count;

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (len >= buffer.length) {
			flush();
			super.write(b, off, len);
			return;
		}
		if (count + len > buffer.length) {
			flush();
		}
		System.arraycopy(b, off, buffer, count, len);
		count += len;
	}

	@Override
	public void write(int b) throws IOException {
		if (count == buffer.length) {
			flush();
		}
		buffer[count++] = (byte) b;
	}

	/** Writes out what the buffer holds. */
	public void flush() throws IOException {
		if (count > 0) {
			super.write(buffer, 0, count);
			count = 0;
		}
	}

	@Override
	public void seek(long pos) throws IOException {
		flush();
		super.seek(pos);
	}

	@Override
	public long getFilePointer() throws IOException {
		return super.getFilePointer() + count;
	}

	@Override
	public long length() throws IOException {
		return Math.max(super.length(), getFilePointer());
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			super.close();
		}
	}
}
