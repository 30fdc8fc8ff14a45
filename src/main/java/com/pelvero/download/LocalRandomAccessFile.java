/*
 * Wraps a RandomAccessFile opened read-write and positioned at a start offset, so that each
 * segment writes sequentially from there. write returns the byte count, or -1 after logging an
 * IOException, instead of throwing.
 */
package com.pelvero.download;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class LocalRandomAccessFile implements Serializable {
	private static final long serialVersionUID = 1L;
	FileLock fileLock = null;
	RandomAccessFile savedFile;

	public LocalRandomAccessFile(final String filePath, final long nPos) throws IOException {
		this.savedFile = new RandomAccessFile(filePath, "rw");
		this.savedFile.seek(nPos);
	}	

	/**
	 * Writes nLen bytes from buffer at the current position, which then advances. Returns nLen on
	 * success or -1 on failure.
	 */
	public synchronized int write(final byte[] buffer, final int nStart, final int nLen) {
		int n = -1;
		try {
			this.savedFile.write(buffer, nStart, nLen);
			n = nLen;
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return n;		
	}

	public synchronized FileChannel getChannel() {
		return savedFile.getChannel();
	}

	public void close() throws IOException {
		savedFile.close();
	}
}
