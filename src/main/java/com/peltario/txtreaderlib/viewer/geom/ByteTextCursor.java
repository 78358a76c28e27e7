/*
 * Reads characters one at a time, forward and backward, from a CompositeFile, keeping a window of
 * its bytes in a fixed-size buffer. openWithChunkSize must run first: it allocates the buffer and
 * caches the char width and encoding from the source's data source. The absolute cursor is
 * bufferStart plus bufferPos. seek either moves inside the window or reloads it centred on the
 * target. readNextChar refills from the cursor when the window end is near, and readPreviousChar
 * recentres the window when too few bytes lie behind the cursor.
 */
package com.peltario.txtreaderlib.viewer.geom;

import com.peltario.txtreaderlib.file.ByteChunk;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.file.data.DataSource2;
import com.peltario.txtreaderlib.composite.CompositeFile;

/**
 * ByteTextCursor reads characters forward and backward from a file
 * through a fixed-size buffer, reloading the buffer around the
 * requested offset when needed.
 */

public final class ByteTextCursor implements TextSource {

	/**
	 * Default chunk size in bytes that open passes to openWithChunkSize.
	 */
	public static int BUFFER_SIZE = 1024*16;

	/**
	 * Reference to the parent TXT file
	 */
	protected CompositeFile source;

	/**
	 * The buffer holds bufferLen bytes read from file offset bufferStart, and bufferPos indexes
	 * the cursor inside it.
	 */
	protected byte[] buffer;
	protected long bufferPos;
	protected long bufferLen;
	protected long chunkSize;
	protected long bufferStart;

	private DataSource2 decoder;
	/**
	 * Selects the decoding branch in readNextChar: 2 and 3 are fixed two-byte paths, and any other
	 * value goes through the decoder.
	 */
	private byte encoding;
	private byte charWidth = 2;
	/**
	 * One ByteChunk is reused for every decode; the decoder returns the character in marker and
	 * the next buffer index in length.
	 */
	private ByteChunk charCursor = new ByteChunk();

	@Override
	protected void finalize() throws Throwable {
		releaseBuffer();
		super.finalize();
	}

	public boolean open(CompositeFile src) {
		return openWithChunkSize(src, BUFFER_SIZE);
	}

	@Override
	public boolean openWithChunkSize(CompositeFile src, int chunkSize) {

		// Clears the old source and zeroes all window positions before the new source is set.
		releaseBuffer();

		this.source = src;
		this.chunkSize = chunkSize;
		this.decoder = source.getDataSource();
		charWidth = decoder.getCharWidth();

		buffer = new byte[chunkSize];
		encoding = decoder.getEncoding();

		return true;
	}

	@Override
	public boolean hasSource() {
		return source == null ? false : source.isLoading();
	}

	@Override
	public boolean hasNext() {
		if (source == null) return false;
		else if (!source.isReady())	return false;
		else releaseBuffer();

		return true;
	}

	@Override
	public CompositeFile getPosition() {
		return source;
	}

	@Override
	public boolean isWithinSource(long readOffset) {
		// An offset equal to the length still counts, so seeking to the very end is accepted.
		return source == null? false : readOffset <= source.getLength2();
	}

    /*
     * Gets the cursor position relative to section
     */
    @Override
    public long length() {
        // Returns the absolute file offset of the cursor, not an index inside the buffer.
        return bufferStart + bufferPos;
    }

	@Override
	public boolean seek(long offset) {
		if (!isWithinSource(offset)) {
            return false;
		}
        else if (isInBuffer(offset)) {
			// isInBuffer guarantees bufferStart <= offset < bufferStart + bufferLen, so the new
			// index falls inside the loaded bytes.
			bufferPos = offset - bufferStart;
			assert(bufferPos < bufferLen);
			return true;
        }
        else {
            return reloadAround(offset);
        }
	}

	@Override
	public void close() {
        // Zeroes the window but keeps the buffer and source, then refreshes the decoder settings
        // when a source is set.
        bufferPos = 0;
        bufferLen = 0;
        bufferStart = 0;
        if (source != null) {
        	decoder = source.getDataSource();
        	charWidth = decoder.getCharWidth();
        	encoding = decoder.getEncoding();
        }
    }

	@Override
	public boolean readNextChar(char[] chars) {
        // Refills once the next charWidth bytes would reach the window end. For example, with
        // bufferLen 16384, bufferPos 16382 and width 2, 16384 >= 16384 triggers a reload from the
        // cursor even though two bytes remain.
        if (bufferPos + charWidth >= bufferLen) {
            if (isEof() || !reloadAtNext())
                return false;
    	}

        switch(encoding) {
    		case 2:
    			chars[0] = CharCodec.decodePair(buffer[(int)bufferPos], buffer[(int)(bufferPos+1)]);
    			bufferPos += 2;
    			break;
    		case 3:
    			// Same two-byte decode as case 2, but the pair is passed in swapped order.
    			chars[0] = CharCodec.decodePair(buffer[(int)(bufferPos+1)], buffer[(int)bufferPos]);
    			bufferPos += 2;
    			break;
    		default:
    			charCursor.setData(buffer, (int)bufferPos);
    			if (decoder.decodeNext(charCursor)) {
    				chars[0] = charCursor.marker;
    				bufferPos = charCursor.length;
    			}
    			else
    				return false;
    			break;
        }

        return true;
	}

	@Override
	public boolean readPreviousChar(char[] chars) {
		// Reads the decoder and width fresh from the source here instead of using the cached
		// fields.
		DataSource2 decoder = source.getDataSource();
		byte charWidth = decoder.getCharWidth();
		if (bufferPos < charWidth) {
            if (bufferStart == 0) {
                if (bufferPos == 0) {
                    return false;
                }
                // at the beginning of file
            	charCursor.setData(buffer, 0);
            	if (decoder.decodeNext(charCursor)) {
            		chars[0] = charCursor.marker;
            	}
                else {
                    chars[0] = ' ';
                }
                bufferPos = 0;
                return true;
            }
            // Recentres the window on the current position so there are bytes behind the cursor to
            // step back over.
            if (!reloadBuffer()) {
                return false;
            }
        }
		charCursor.setData(buffer, (int)bufferPos);
		// decodePrev steps backward from bufferPos and leaves the new index in length.
		if (decoder.decodePrev(charCursor)) {
			chars[0] = charCursor.marker;
			bufferPos = charCursor.length;
		}
		else {
			return false;
		}

		return true;
	}

	@Override
	public boolean isEof() {
		return this.bufferStart + this.bufferPos >= source.getLength2();
	}

	@Override
	public boolean isAtBeginning() {
		return this.bufferStart + this.bufferPos == 0;
	}

	protected boolean canExtendBuffer() {
		// Compares the absolute position with the smaller of chunkSize and the file length.
		return bufferPos + bufferStart < (chunkSize < source.getLength2()? chunkSize : source.getLength2());
	}

	protected boolean isBufferEmpty() {
		return bufferLen == 0;
	}

	protected long getBufferStart() {
		return bufferStart;
	}

	protected long getBufferEnd() {
		return bufferStart + bufferLen;
	}

	protected void releaseBuffer() {
		buffer = null;
		source = null;
		bufferPos = 0;
		bufferLen = 0;
		chunkSize = 0;
		bufferStart = 0;
	}

	protected boolean fillBuffer(long readOffset) {
		if (buffer == null) return false;

		bufferLen = 0;
		bufferPos = 0;

		// The window begins exactly at readOffset, so bufferPos comes out 0; reloadAround then
		// overwrites it. readBytes may return fewer bytes than the buffer holds near the end of
		// the file.
		bufferStart = readOffset;
        source.seek(bufferStart);
        bufferLen = source.readBytes(buffer);
        bufferPos = readOffset - bufferStart;
        return true;
	}

	protected boolean isInBuffer(long readOffset) {
		return readOffset >= bufferStart && readOffset < (bufferStart + bufferLen);
	}

	protected boolean reloadBuffer() {
		return reloadAround(length());
	}

	protected boolean reloadAtNext() {
		return fillBuffer(bufferStart + bufferPos);
	}

	protected boolean reloadAround(long readOffset) {
		// Centres the window on the offset. With chunkSize 16384, offset 10000 gives start 1808
		// and pos 8192, while offset 3000 (below 8192) gives start 0 and pos 3000.
		long start = readOffset >= chunkSize/2? readOffset - chunkSize/2 : 0;
		long pos = readOffset - start;

		if (fillBuffer(start)) {
			bufferPos = pos;
			return true;
		}
		return false;
	}

}
