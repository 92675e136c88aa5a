/*
 * Stand-in for the document engine's memory stream (not the engine itself): a growing byte
 * buffer with a position.
 */
package com.idealSoftware.vpe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

public class TVPEStream {
    private byte[] data = new byte[0];
    private int size;
    private int position;

    public void write(byte[] buffer, int offset, int count) {
	if (position + count > data.length) {
	    data = Arrays.copyOf(data, Math.max(2 * data.length, position + count));
	}
	System.arraycopy(buffer, offset, data, position, count);
	position += count;
	size = Math.max(size, position);
    }

    /** returns the number of bytes read */
    public int read(byte[] buffer, int offset, int count) {
	count = Math.min(count, size - position);
	System.arraycopy(data, position, buffer, offset, count);
	position += count;
	return count;
    }

    public void seek(long position) {
	this.position = (int) position;
    }

    public boolean getState() {
	return true;
    }

    public boolean getIsEof() {
	return position >= size;
    }

    public void close() {
	data = new byte[0];
	size = position = 0;
    }

    /** the bytes from the position on */
    InputStream in() {
	return new ByteArrayInputStream(data, position, size - position);
    }
}
