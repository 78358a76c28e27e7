package com.peltario.txtreaderlib.viewer.geom;

/**
 * Places a page of a known source size inside a viewport according to a
 * layout mode and an alignment, and keeps the resulting on-screen rectangle.
 */
public class PageLayout {

    public static final int MODE_FIT_WIDTH = 1;
    public static final int MODE_FIT_HEIGHT = 2;
    public static final int MODE_ALIGNED = 3;
    public static final int MODE_FILL = 4;
    public static final int MODE_FREE = 5;

    public static final int ALIGN_START = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_END = 3;

    /** Current layout mode. */
    public int mode;

    /** Horizontal alignment position. */
    public int align;

    /** On-screen rectangle of the page. */
    public FloatRect offset;

    /** Source rectangle of the page. */
    public IntRect size;

    /** Viewport pixel width. */
    public int viewWidth;

    /** Viewport pixel height. */
    public int viewHeight;

    public PageLayout() {
        this.offset = new FloatRect();
        this.size = new IntRect();
        this.viewWidth = 0;
        this.viewHeight = 0;
        reset();
    }

    /** Restores the default mode and alignment. */
    public void reset() {
        mode = MODE_FIT_WIDTH;
        align = ALIGN_CENTER;
    }

    public void fitToWidth() {
        mode = MODE_FILL;
        align = ALIGN_START;
    }

    /** Scales the page to cover the viewport, centring the cropped overflow. */
    public void layoutFitWidth(IntRect contentRect, int w, int h) {
        saveLayout(contentRect, w, h, MODE_FIT_WIDTH, ALIGN_CENTER);

        // Both scale factors are taken from the source size stored by saveLayout just above.
        float scaleX = (float) viewWidth / size.width();
        float scaleY = (float) viewHeight / size.height();

        if (scaleX >= scaleY) {
            // This reduces to scaleX * size.height(), the page height at the larger scale, so the
            // page covers the viewport and the overflow is split evenly above and below.
            float scaledH = scaleX * (viewHeight / scaleY);
            float clipY = (viewHeight - scaledH) / 2.0f;
            offset.set(0.0f, clipY, w, scaledH + clipY);
        }
        else {
            // This reduces to scaleY * size.width(), which is narrower than the viewport when
            // scaleX is the larger factor, and is centred horizontally.
            float scaledW = viewWidth / scaleX * scaleY;
            float offX = (viewWidth - scaledW) / 2.0f;
            offset.set(offX, 0.0f, scaledW + offX, (float) h);
        }
    }

    /** Scales the page to the viewport width, centring it vertically when taller. */
    public void layoutFitHeight(IntRect contentRect, int w, int h) {
        saveLayout(contentRect, w, h, MODE_FIT_HEIGHT, ALIGN_CENTER);

        // For a 600x800 source in a 300x500 view, scaledH is 400, shorter than the view, so the
        // page is placed at the top.
        float scaledH = (float) this.viewWidth / (float) size.width() * (float) size.height();
        if (scaledH >= (float) this.viewHeight) {
            float diff = (scaledH - (float) this.viewHeight) / 2.0f;
            offset.set(0.0f, -diff, (float) this.viewWidth, scaledH - diff);
        }
        else {
            offset.set(0.0f, 0.0f, (float) this.viewWidth, scaledH);
        }
    }

    /** Repeats {@link #layoutFitWidth} with the current size, if known. */
    public void refitWidth() {
        if (hasSize()) {
            layoutFitWidth(size, viewWidth, viewHeight);
        }
    }

    /** Repeats {@link #layoutFitHeight} with the current size, if known. */
    public void refitHeight() {
        if (hasSize()) {
            layoutFitHeight(size, viewWidth, viewHeight);
        }
    }

    /** Scales the page to the viewport height and aligns it horizontally when narrower. */
    public void layoutAligned(IntRect contentRect, int w, int h, int horizontalAlign) {
        saveLayout(contentRect, w, h, MODE_ALIGNED, horizontalAlign);

        float scaledW = (float) viewHeight / (float) size.height() * (float) size.width();
        if (scaledW >= (float) viewWidth) {
            float diff = (scaledW - (float) viewWidth) / 2.0f;
            offset.set(-diff, 0.0f, scaledW - diff, (float) viewHeight);
        }
        else {
            // The switch reads align as just set by saveLayout, so it equals horizontalAlign.
            switch (align) {
                case ALIGN_CENTER:
                    offset.set((viewWidth - scaledW) / 2.0f, 0.0f,
                            (viewWidth - scaledW) / 2.0f + scaledW, (float) viewHeight);
                    break;
                case ALIGN_END:
                    offset.set((float) viewWidth - scaledW, 0.0f,
                            (float) viewWidth, (float) viewHeight);
                    break;
                default:
                    offset.set(0.0f, 0.0f, scaledW, (float) viewHeight);
                    break;
            }
        }
    }

    /** Repeats {@link #layoutAligned} with the current size, if known. */
    public void refitAligned(int horizontalAlign) {
        if (hasSize()) {
            layoutAligned(size, viewWidth, viewHeight, horizontalAlign);
        }
    }

    /** Shows the page at its source size, positioned by the alignment. */
    public void layoutFill(IntRect contentRect, int w, int h, int horizontalAlign) {
        saveLayout(contentRect, w, h, MODE_FILL, horizontalAlign);

        // Default comes first, but the other cases still match their own values; any value besides
        // centre and end, including ALIGN_START, uses it.
        switch (align) {
            default:
                offset.set(0.0f, 0.0f, (float) size.width(), (float) size.height());
                if ((float) viewWidth < (float) size.width()) {
                    offset.offset(((float) viewWidth - (float) size.width()) / 2.0f, 0.0f);
                }
                if ((float) viewHeight < (float) size.height()) {
                    offset.offset(0.0f, ((float) viewHeight - (float) size.height()) / 2.0f);
                }
                break;
            case ALIGN_CENTER:
                offset.left = ((float) viewWidth - (float) size.width()) / 2.0f;
                offset.right = offset.left + (float) size.width();
                offset.top = ((float) viewHeight - (float) size.height()) / 2.0f;
                offset.bottom = offset.top + (float) size.height();
                break;
            case ALIGN_END:
                offset.set((float) viewWidth - (float) size.width(), 0.0f,
                        (float) viewWidth, (float) size.height());
                if (offset.left < 0.0f) {
                    // When the page is wider than the view, only half the overflow is shifted
                    // back, so the page ends up centred.
                    offset.offset(-offset.left / 2.0f, 0.0f);
                }
                if ((float) viewHeight < (float) size.height()) {
                    offset.offset(0.0f, ((float) viewHeight - (float) size.height()) / 2.0f);
                }
                break;
        }
    }

    /** Repeats {@link #layoutFill} with the current size, if known. */
    public void refitFill(int horizontalAlign) {
        if (hasSize()) {
            layoutFill(size, viewWidth, viewHeight, horizontalAlign);
        }
    }

    /** Dispatches to the layout for {@code mode}; other modes are ignored. */
    public void layoutWithMode(IntRect contentRect, int w, int h, int mode, int align) {
        // MODE_FREE is not handled here, so layoutPage does nothing in free mode.
        switch (mode) {
            case MODE_FIT_WIDTH:
                layoutFitWidth(contentRect, w, h);
                break;
            case MODE_FIT_HEIGHT:
                layoutFitHeight(contentRect, w, h);
                break;
            case MODE_ALIGNED:
                layoutAligned(contentRect, w, h, align);
                break;
            case MODE_FILL:
                layoutFill(contentRect, w, h, align);
                break;
        }
    }

    /**
     * Resizes the on-screen rectangle around its centre to the source size
     * divided by {@code zoomFactor}.
     *
     * @param zoomFactor divisor for the source size; ignored unless positive
     */
    public void zoomBy(float zoomFactor) {
        if (zoomFactor > 0.0f && hasSize()) {
            float cx = offset.centerX();
            float cy = offset.centerY();
            // A factor of 2 halves the on-screen size, e.g. a 600-wide source becomes 300 wide
            // around the same centre.
            float scaledW = size.width() / zoomFactor;
            float scaledH = size.height() / zoomFactor;
            offset.set(cx - scaledW / 2.0f, cy - scaledH / 2.0f,
                    cx + scaledW / 2.0f, cy + scaledH / 2.0f);
            mode = (zoomFactor == 1.0f) ? MODE_FILL : MODE_FREE;
        }
    }

    /** Re-applies the current mode and alignment. */
    public void layoutPage() {
        if (hasSize()) {
            layoutWithMode(size, viewWidth, viewHeight, mode, align);
        }
    }

    /** Returns true if a viewport and size are both known. */
    public boolean hasSize() {
        return viewWidth > 0 && viewHeight > 0 && !size.isEmpty();
    }

    /** Returns the ratio of the visible source size to its on-screen size, or 1. */
    public float computeScale() {
        float scale = 1.0f;

        if (hasSize()) {
            IntRect visibleSrc = new IntRect();
            IntRect visibleDst = new IntRect();

            if (resolveBounds(visibleSrc, visibleDst)) {
                // Both scale factors are inverted here: visibleDst is filled with source bounds
                // and visibleSrc with screen bounds, because resolveBounds takes the viewport
                // output first.
                float scaleX = (float) visibleDst.width() / (float) visibleSrc.width();
                float scaleY = (float) visibleDst.height() / (float) visibleSrc.height();
                scale = Math.min(scaleX, scaleY);
            }
        }

        return scale;
    }

    /**
     * Computes the visible part of the page on screen and in source coordinates.
     *
     * @param visibleDst output on-screen rectangle
     * @param visibleSrc output source rectangle
     * @return true if the visible part is non-empty and on screen
     */
    public boolean computeBounds(FloatRect visibleDst, IntRect visibleSrc) {
        if (!hasSize()) {
            return false;
        }

        // Intersect the on-screen rectangle with the viewport
        FloatRect intersection = new FloatRect(
                Math.max(offset.left, 0.0f),
                Math.max(offset.top, 0.0f),
                Math.min(offset.right, viewWidth),
                Math.min(offset.bottom, viewHeight));

        // Scale factor from source to screen coordinates
        float scale = offset.width() / size.width();

        // Map the intersection to source coordinates
        float srcW = intersection.width() / scale;
        float srcH = intersection.height() / scale;
        float srcX = (intersection.left - offset.left) / scale + size.left;
        float srcY = (intersection.top - offset.top) / scale + size.top;

        visibleSrc.roundFrom(new FloatRect(srcX, srcY, srcX + srcW, srcY + srcH));
        visibleDst.copyFrom(intersection);

        IntRect rounded = new IntRect();
        rounded.roundFrom(visibleDst);

        // Off-screen check
        if (rounded.isEmpty() || rounded.right < 0 || rounded.left > viewWidth
                || rounded.bottom < 0 || rounded.top > viewHeight) {
            return false;
        }

        return true;
    }

    /**
     * Computes the visible bounds, returning the on-screen part rounded to ints.
     *
     * @param viewportOut output on-screen rectangle
     * @param sourceOut output source rectangle
     * @return true if an intersection exists
     */
    public boolean resolveBounds(IntRect viewportOut, IntRect sourceOut) {
        FloatRect floatViewport = new FloatRect();
        boolean result = false;

        if (computeBounds(floatViewport, sourceOut)) {
            viewportOut.roundFrom(floatViewport);
            result = true;
        }

        return result;
    }

    /** Returns true if the page covers the whole viewport; always true in mode 1. */
    public boolean isAtEdge() {
        boolean atEdge;

        if (hasSize()) {
            // Fit-width mode counts as covering without checking the offset.
            if (mode == MODE_FIT_WIDTH) {
                atEdge = true;
            }
            else {
                FloatRect viewport = new FloatRect(0.0f, 0.0f, viewWidth, viewHeight);
                atEdge = offset.containsRect(viewport, false);
            }
        }
        else {
            atEdge = false;
        }

        return atEdge;
    }

    /** Applies a new source size, keeping the current mode. */
    public void applyLayout(IntRect newSize) {
        if (hasSize()) {
            switch (mode) {
                case MODE_FIT_WIDTH:
                    layoutFitWidth(newSize, viewWidth, viewHeight);
                    break;
                case MODE_FIT_HEIGHT:
                    layoutFitHeight(newSize, viewWidth, viewHeight);
                    break;
                case MODE_ALIGNED:
                    layoutAligned(newSize, viewWidth, viewHeight, align);
                    break;
                case MODE_FILL:
                case MODE_FREE:
                    // Preserve centre and scale
                    float cx = offset.centerX();
                    float cy = offset.centerY();
                    float newW = newSize.width() * offset.width() / size.width();
                    float newH = newSize.height() * offset.height() / size.height();
                    offset.set(cx - newW / 2.0f, cy - newH / 2.0f,
                            cx + newW / 2.0f, cy + newH / 2.0f);
                    size.copyFrom(newSize);
                    break;
            }
        }
    }

    /**
     * Scrolls by a delta in source pixels, restricted by the layout mode.
     *
     * @param delta horizontal / vertical scroll amount
     */
    public void scrollBy(IntPoint delta) {
        if (hasSize()) {
            IntPoint adjusted = adjustScroll(delta);
            // This ratio is screen pixels per source pixel, so a delta of 10 at half scale moves
            // the page 5 pixels.
            float ratio = offset.width() / size.width();
            offset.offset((float) adjusted.x * ratio, (float) adjusted.y * ratio);
        }
    }

    /**
     * Applies horizontal / vertical drag constraints based on layout mode.
     *
     * @param delta raw scroll delta
     * @return constrained scroll delta
     */
    IntPoint adjustScroll(IntPoint delta) {
        IntPoint result;

        if (hasSize()) {
            switch (mode) {
                case MODE_FIT_HEIGHT:
                    result = new IntPoint(0, delta.y);
                    break;
                case MODE_ALIGNED:
                    result = new IntPoint(delta.x, 0);
                    break;
                case MODE_FILL:
                case MODE_FREE:
                    result = new IntPoint(delta);
                    break;
                default:
                    result = new IntPoint(0, 0);
                    break;
            }
        }
        else {
            result = new IntPoint(0, 0);
        }

        return result;
    }

    /**
     * Computes the on-screen correction that brings the page back into its
     * allowed bounds.
     *
     * @return the correction, or null in free mode when nothing is visible
     */
    public FloatPoint computeOffset() {
        // This returns a zero correction when the page already covers the viewport or no size is
        // known.
        FloatPoint result = new FloatPoint(0.0f, 0.0f);

        if (hasSize() && !isAtEdge()) {
            // In free mode this layout is never laid out, so its offset stays as the default
            // FloatRect and the bounds come from the viewport alone.
            PageLayout expandedLayout = new PageLayout();

            if (mode == MODE_FREE) {
                if (!resolveBounds(new IntRect(), new IntRect())) {
                    return null;
                }
            }
            else {
                expandedLayout.layoutWithMode(new IntRect(size), viewWidth, viewHeight, mode, align);
            }

            // Allowed bounds: the viewport joined with the default layout
            FloatRect bounds = new FloatRect(
                    Math.min(0.0f, expandedLayout.offset.left),
                    Math.min(0.0f, expandedLayout.offset.top),
                    Math.max(viewWidth, expandedLayout.offset.right),
                    Math.max(viewHeight, expandedLayout.offset.bottom));

            // Vertical correction
            if (offset.top < bounds.top) {
                result.y = bounds.top - offset.top;
            }
            else if (offset.bottom > bounds.bottom) {
                result.y = bounds.bottom - offset.bottom;
            }

            // Horizontal correction
            if (offset.left < bounds.left) {
                result.x = bounds.left - offset.left;
            }
            else if (offset.right > bounds.right) {
                result.x = bounds.right - offset.right;
            }

            // Apply mode-specific constraints
            switch (mode) {
                case MODE_FIT_HEIGHT:
                    result.x = 0.0f;
                    break;
                case MODE_ALIGNED:
                    result.y = 0.0f;
                    break;
                // Fit-width and free modes never get a correction; only their null or zero result
                // is of use.
                case MODE_FIT_WIDTH:
                case MODE_FREE:
                    result.x = 0.0f;
                    result.y = 0.0f;
                    break;
            }
        }

        return result;
    }

    /**
     * Computes the correction converted to source pixel coordinates.
     *
     * @return the correction, or null when {@link #computeOffset()} returns null
     */
    public IntPoint computeIntOffset() {
        IntPoint result = null;
        FloatPoint floatOffset = computeOffset();

        if (floatOffset != null) {
            // This is the inverse of the ratio used by scrollBy, converting the screen correction
            // back to source pixels and truncating toward zero.
            float scale = size.width() / offset.width();
            result = new IntPoint((int) (floatOffset.x * scale), (int) (floatOffset.y * scale));
        }

        return result;
    }

    /**
     * Clears all data and restarts from the default state.
     */
    public void clear() {
        size.reset();
        offset.reset();
        mode = MODE_FIT_WIDTH;
        align = ALIGN_CENTER;
        viewWidth = 0;
        viewHeight = 0;
    }

    /**
     * Returns a scroll state code for the current mode; 1 when no size is known.
     */
    public int getScrollState() {
        if (hasSize()) {
            switch (mode) {
                case MODE_FIT_WIDTH:
                    // Returns 4 only when the page overflows both side edges, otherwise 3.
                    return offset.left < 0.0f && offset.right > (float) viewWidth ? 4 : 3;
                case MODE_FIT_HEIGHT:
                case MODE_ALIGNED:
                    // Fit-height gives 3 and aligned gives 4, the same codes fit-width returns.
                    return mode + 1;
                case MODE_FILL:
                case MODE_FREE:
                    return 2;
            }
        }
        return 1;
    }

    /** Stores the layout parameters. */
    protected void saveLayout(IntRect newSize, int w, int h, int mode, int align) {
        // Every layout method calls this first so the following code reads the new size and view;
        // the size is copied, not referenced.
        size.copyFrom(newSize);
        viewWidth = w;
        viewHeight = h;
        this.mode = mode;
        this.align = align;
    }

}
