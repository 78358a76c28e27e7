/*
 * Links a range of text to the place where its bytes lie in the stream.
 */
package com.peltario.txtreaderlib.composite;

class Segment
{
	long textOffset = 0L;

	long textLength = 0L;

	String title;

	long dataOffset = 0L;

	long dataLength = 0L;

	/**
	 * A half-open range: offset 32768 with length 32768 covers 32768 up to 65535.
	 */
	public boolean contains(long offset)
	{
		return (this.textOffset <= offset) && (offset < this.textOffset + this.textLength);
	}

	public void setTitle(String title)
	{
	}
}
