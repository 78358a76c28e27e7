/*
 * Exposes the luminance of one preview frame to ZXing without converting it. In YUV formats the
 * first dataWidth*dataHeight bytes are the Y plane, so rows are copied straight from there at the
 * crop offset. A crop makes a new source over the same array with shifted offsets, so no frame
 * data is copied until a row or the matrix is read.
 */
package com.android.comicsisland.camera;

import com.google.zxing.LuminanceSource;

/**
 * The luminance (Y plane) of one camera preview frame in a YUV format, cropped to the framing
 * rectangle, for the barcode decoder.
 */
public final class PreviewFrameSource extends LuminanceSource {

    private final byte[] yuvData;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    public PreviewFrameSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                              int width, int height) {
        super(width, height);
        // The crop must fit inside the frame; negative left or top are not checked here.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Rows are dataWidth bytes apart. With dataWidth 640, top 100, left 50 and y 0, the offset
        // is 100*640 + 50 = 64050.
        int offset = (y + top) * dataWidth + left;
        System.arraycopy(yuvData, offset, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        // An uncropped source returns the frame array itself, so callers must not write into it.
        if (width == dataWidth && height == dataHeight) {
            return yuvData;
        }
        byte[] matrix = new byte[width * height];
        // Each pass copies width bytes from one frame row, then steps a full frame row ahead.
        int inputOffset = top * dataWidth + left;
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuvData, inputOffset, matrix, y * width, width);
            inputOffset += dataWidth;
        }
        return matrix;
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    @Override
    public LuminanceSource crop(int left, int top, int width, int height) {
        // Offsets add onto the current crop, so cropping a (50,100) source at (10,20) starts at
        // (60,120) in the frame.
        return new PreviewFrameSource(yuvData, dataWidth, dataHeight, this.left + left,
                this.top + top, width, height);
    }
}
