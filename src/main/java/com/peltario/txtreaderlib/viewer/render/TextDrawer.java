/*
 * Paints text pages. applyStyle configures one shared Paint from the theme (font, size, bold,
 * antialiasing, shadow), and measureChar returns rounded glyph widths for layout. draw2 applies
 * the style, then drawLines paints the footer, then either the scrolling paragraph view or paged
 * lines, and finally the selection handles. drawTextRun paints one character at a time, adding
 * highlight, annotation and selection backgrounds, simplified or traditional conversion, and
 * rotation for vertical text. Paint, linePos, tmpPos and lineRect are shared by all these methods,
 * which change size, alignment and colour as they go.
 */
package com.peltario.txtreaderlib.viewer.render;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.reader.text.CharConverter;
import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.ViewCanvasHolder;
import com.peltario.txtreaderlib.viewer.span.RangeNode;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.PageLayout2;
import com.peltario.txtreaderlib.viewer.geom.Range;
import com.peltario.txtreaderlib.viewer.geom.TextLine;
import com.peltario.txtreaderlib.viewer.layout.TextStyle2;
import com.peltario.txtreaderlib.viewer.layout.ThemeConfig;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;

/**
 * 文本绘制器
 */
public final class TextDrawer implements TextRenderer {

	/**
	 * Background colour for selected characters while the selection tool is active; it is painted
	 * at alpha 25.
	 */
	public static int highlightColor = 0xFFFFFFFF;

	/**
	 * Returns a fresh drawer, so its empty fontName makes the next applyStyle load the typeface
	 * again.
	 */
	@Override
	public Object clone() {
		return new TextDrawer();
	}

	protected Paint paint = new Paint();
	/**
	 * Zero means no CJK width has been measured yet; applyStyle resets it because size or typeface
	 * may have changed.
	 */
	protected byte cjkWidth = 0;
	protected char[] charBuf = { '\0' };
	protected String fontName = "";
	protected Typeface typeface = null;

	@Override
	public void applyStyle(ViewState rootStyle) {
		ThemeConfig theme = rootStyle.settings;

		// A Typeface is created only when the font path changes; the comparison ignores case.
		if (!theme.textStyle.fontPath.equalsIgnoreCase(fontName)) {
			this.fontName = theme.textStyle.fontPath;

			if (theme.textStyle.usesBuiltInFont()) {
				if (!StringUtils.isEmpty(fontName))
					typeface = Typeface.create(fontName, Typeface.NORMAL);
				else
					typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} else {
				// Everything after the first seven characters is used as the font file name.
				String fileName = fontName.substring(7);

				try {
					// On failure the exception is swallowed and the typeface from the previous
					// font stays on the paint.
					typeface = (Typeface) Typeface.class.getMethod("createFromFile", String.class).invoke(Typeface.class, fileName);
				} catch (Exception e) {
				}
			}

			if (typeface != null)
				paint.setTypeface(typeface);
		}

		paint.setFakeBoldText(theme.textStyle.spacedFlag);
		paint.setTextAlign(Align.LEFT);
		// Antialiasing is turned on only when indent equals 2.
		paint.setAntiAlias(theme.textStyle.indent == 2);
		paint.setTextSize(theme.textStyle.textSize);

		if (theme.textStyle.justifyFlag)
			paint.setShadowLayer(0.5f, 0.5f, 0.5f, 0xFF404040);
		else
			paint.clearShadowLayer();

		cjkWidth = 0;
	}

	@Override
	public byte measureChar(char ch) {
		byte width;

		// Narrow characters and curly double quotes are measured one by one. Every other wide
		// character reuses one cached width measured from a single sample ideograph.
		if (!CharCodec.isWideChar(ch) || ch == '“' || ch == '”') {
			charBuf[0] = ch;
			width = (byte) Math.round(paint.measureText(charBuf, 0, 1));
		} else {
			if (cjkWidth == 0)
				cjkWidth = (byte) Math.round(paint.measureText("赢", 0, 1));

			width = cjkWidth;
		}

		return width;
	}

	@Override
	public void reset() {
	}

	@Override
	public void onPrepare(ViewState rootStyle) {
	}

	private boolean selecting;

	/**
	 * The style is applied before drawing so the paint matches the current settings; onPrepare
	 * runs afterwards.
	 */
	@Override
	public void draw2(Renderable view, ReaderView order, IntRect visual, IntRect invalid) {
		ReaderController2 textView = (ReaderController2) order;
		PageLayout2 layout = textView.getLayout();
		ViewState viewState = textView.getHost().settings;
		selecting = textView.isSelTool();
		IntRect clip = invalid == null ? visual : invalid;
		applyStyle(viewState);
		drawLines(order, (ViewCanvasHolder) view, visual, clip, viewState, layout);
		onPrepare(viewState);
	}

	private BitmapDrawable leftHandle;
	private BitmapDrawable rightHandle;

	protected void drawLines(ReaderView textView, ViewCanvasHolder c2d, IntRect rect, IntRect invalid, ViewState viewState, PageLayout2 layout) {
		try {
			IntRect crect = invalid;
			// The footer is drawn first, so page text paints over it where the two overlap.
			drawFooter(c2d, rect, invalid, viewState, layout);
			int saveCount = 0;

			if (viewState.selection.isContinuous())
				drawParagraph(c2d, rect, crect, viewState, layout);
			else {
				// Fills linePos with the start point for all lines; both line-drawing loops then
				// advance its y.
				layout.computePosition(this.linePos, layout.lines.size(), viewState);
				IntRect mpRect = viewState.getPaperBounds(false);
				// While sliding or scrolling, text is clipped to the paper bounds, and saveCount
				// undoes exactly that clip.
				boolean crop = viewState.selection.isSliding() || viewState.selection.isScrolling();

				if (crop) {
					saveCount = c2d.canvas.save();
					c2d.canvas.clipRect(mpRect.left, mpRect.top, mpRect.right, mpRect.bottom);
				}

				String name = (String) textView.getSummary();

				if (!StringUtils.isEmpty(name) && name.equalsIgnoreCase("KOC"))
					drawMarkedLines(textView, c2d, rect, crect, viewState, layout);
				else
					drawPlainLines(textView, c2d, rect, crect, viewState, layout);

				if (crop)
					c2d.canvas.restoreToCount(saveCount);
			}

			Range anchor = layout.getAnchorRange();

			// Handles are drawn only around an anchor range, and never while the selection tool is
			// active.
			if (anchor != null && !selecting) {
				IntRect scope = ((ReaderController2) textView).getRangeSelection(anchor);

				if (scope != null) {
					Resources res = c2d.view.getContext().getResources();

					// The handle drawables are loaded once and then reused.
					if (leftHandle == null)
						leftHandle = (BitmapDrawable) res.getDrawable(R.drawable.select_handle_left);

					if (rightHandle == null)
						rightHandle = (BitmapDrawable) res.getDrawable(R.drawable.select_handle_right);

					// The left handle is centred on the range's left edge and sits above its top;
					// the right handle is centred on its right edge below its bottom.
					c2d.canvas.drawBitmap(leftHandle.getBitmap(), scope.left - (leftHandle.getIntrinsicWidth() / 2), scope.top - leftHandle.getIntrinsicHeight(),
							paint);
					c2d.canvas.drawBitmap(rightHandle.getBitmap(), scope.right - (rightHandle.getIntrinsicWidth() / 2), scope.bottom, paint);
				}
			}
		} catch (Exception e) {
			// Any exception is printed, and the rest of the page, including the handles, is
			// skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Within the first softWrapLimit lines, a line with hasMore at layout start is drawn at 1.5
	 * times the size and advances 1.5 line heights: size 20 draws at 30, and line height 30
	 * advances 45.
	 */
	private void drawMarkedLines(ReaderView textView, ViewCanvasHolder c2d, IntRect rect, IntRect crect, ViewState viewState, PageLayout2 layout) {
		for (int i = 0; i < layout.lines.size(); ++i)
			// 行首需要加大加黑
			if (layout.lines.get(i).hasMore && layout.isAtStart() && i < layout.softWrapLimit) {
				paint.setTextSize(viewState.settings.textStyle.textSize * 3 / 2);
				paint.setTextAlign(Align.LEFT);
				paint.setColor(viewState.settings.textStyle.color & (~0xD3D4DB));
				paint.setStrokeWidth(1.0f);
				drawTextRun(c2d, crect, linePos, layout.lines.get(i), layout, viewState, true);
				linePos.y += viewState.settings.textStyle.getLineHeight() * 3 / 2;
			} else {
				paint.setTextSize(viewState.settings.textStyle.textSize);
				paint.setTextAlign(Align.LEFT);
				paint.setStrokeWidth(1.0f);
				drawTextRun(c2d, crect, linePos, layout.lines.get(i), layout, viewState, false);
				linePos.y += viewState.settings.textStyle.getLineHeight();
			}

	}

	/**
	 * Every line is drawn at the base size, and linePos.y moves down one line height after each.
	 */
	private void drawPlainLines(ReaderView textView, ViewCanvasHolder c2d, IntRect rect, IntRect crect, ViewState viewState, PageLayout2 layout) {
		for (int i = 0; i < layout.lines.size(); ++i) {
			paint.setTextSize(viewState.settings.textStyle.textSize);
			paint.setTextAlign(Align.LEFT);
			paint.setStrokeWidth(1.0f);
			drawTextRun(c2d, crect, linePos, layout.lines.get(i), layout, viewState, false);
			linePos.y += viewState.settings.textStyle.getLineHeight();
		}
	}

	private IntPoint linePos = new IntPoint();
	private IntPoint tmpPos = new IntPoint();
	private RectF lineRect = new RectF();

	/**
	 * Paints a continuously scrolled view in which lines that pass the paper's bottom restart at
	 * the top. The scroll amount is selection.offset.
	 */
	protected void drawParagraph(ViewCanvasHolder c2d, IntRect rect, IntRect crect, ViewState viewState, PageLayout2 layout) {
		layout.computeTopPosition(linePos, viewState);

		TextStyle2 fmt = viewState.settings.textStyle;

		lineRect.left = linePos.x;
		lineRect.right = linePos.x + layout.contentWidth;
		lineRect.top = linePos.y + viewState.selection.offset;
		lineRect.bottom = linePos.y + viewState.selection.offset / fmt.getLineHeight() * fmt.getLineHeight() + fmt.textSize;

		// With line height 30 and offset 75, leftLines is 2, alignedTop is linePos.y+60, and the
		// first line's clip starts at linePos.y+75.
		int leftLines = viewState.selection.offset / fmt.getLineHeight();
		int alignedTop = linePos.y + leftLines * fmt.getLineHeight();
		IntRect mpRect = viewState.getPaperBounds(false);
		int trailing = layout.lines.size() - 1;

		for (int i = 0; i < layout.lines.size(); ++i) {
			boolean crop = false;

			// The last line gets a separator under it when there is room. If the offset is zero or
			// less, the loop stops here without drawing it; otherwise it is clipped to its own
			// slot.
			if (i == trailing) {
				lineRect.bottom = viewState.selection.offset + linePos.y;

				if (lineRect.bottom + 1 < linePos.y + fmt.getLineHeight() * layout.visibleLineCount - fmt.leading) {
					paint.setColor(viewState.settings.textStyle.color & 0x80FFFFFF);
					c2d.canvas.drawLine(mpRect.left, lineRect.bottom + 1, mpRect.right, lineRect.bottom + 1, paint);
				}

				if (viewState.selection.offset <= 0)
					break;

				c2d.canvas.save();
				c2d.canvas.clipRect(lineRect);
				crop = true;
				lineRect.bottom = alignedTop + fmt.textSize;
			}

			// The first line is clipped to its rectangle plus half a text size below it.
			if (i == 0) {
				c2d.canvas.save();
				c2d.canvas.clipRect(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom + fmt.textSize / 2);
				crop = true;
			}

			tmpPos.x = (int) lineRect.left;
			// tmpPos holds the top of the text; drawTextRun derives the baseline from it.
			tmpPos.y = (int) (lineRect.bottom - fmt.textSize);
			drawTextRun(c2d, crect, tmpPos, layout.lines.get(i), layout, viewState, false);

			if (crop)
				c2d.canvas.restore();

			lineRect.top = lineRect.bottom + fmt.leading;

			// When the next line would pass the paper's bottom, it wraps back to linePos.y.
			if (lineRect.top + fmt.textSize > mpRect.bottom)
				lineRect.top = linePos.y;

			lineRect.bottom = lineRect.top + fmt.textSize;
		}
	}

	/**
	 * These characters stay upright in vertical mode.
	 */
	private char[] punctuation = new String("“”‘’：《》＜＞（）【】｛｝").toCharArray();
	private char[] singleChar = { '\0' };

	/**
	 * Skips lines entirely outside rect. The baseline is pos.y minus ascent, which is negative.
	 */
	protected void drawTextRun(ViewCanvasHolder c2d, IntRect rect, IntPoint pos, TextLine visualLine, PageLayout2 layout, ViewState viewState, boolean lift) {
		// 判断行可见性
		if (pos.y > rect.bottom || pos.y + viewState.settings.textStyle.textSize < rect.top)
			return;

		ThemeConfig theme = viewState.settings;
		TextStyle2 fmt = theme.textStyle;

		Range anchor = layout.getAnchorRange();
		ChapterIndex highlights = layout.getHighlights();
		SpanSet annotations = layout.getAnnotations();

		float yOff = pos.y - paint.ascent();
		float xOff = pos.x;

		if (ByteArrayUtils.isEmpty(visualLine))
			return;

		RangeNode bookmark = null;
		Chapter highlight = null;

		for (int i = 0; i < visualLine.length; ++i) {
			int fontColor = fmt.color;
			int bkColor = theme.layout.selectedBackground;
			boolean underline = false;
			boolean fillBackground = false;

			// 高亮处理
			if (highlights != null) {
				// The highlight and bookmark found for one character are kept for the next. A new
				// lookup happens only when the offset leaves the cached range.
				if (highlight != null && !highlight.containsPosition(visualLine.offsets[i]))
					highlight = null;

				if (highlight == null)
					highlight = highlights.findAt(visualLine.offsets[i]);

				if (highlight != null) {
					fontColor = highlight.hidden ? theme.decorations.secondaryColor : (highlight.hasAnchor() ? theme.decorations.accentColor : theme.decorations.primaryColor);
					// Only spaces at index 0 or 1 go without an underline.
					underline = (!CharCodec.isSpace(visualLine.chars[i]) || i > 1) && theme.decorations.enabled;
				}
			}

			// 批注处理
			if (annotations != null && !annotations.isEmpty()) {
				if (bookmark != null && !bookmark.containsOffset(visualLine.offsets[i]))
					bookmark = null;

				if (bookmark == null)
					bookmark = annotations.findAt(visualLine.offsets[i]);

				if (bookmark != null) {
					fillBackground = true;
					// Default annotations use markBackground; any other annotation's state is used
					// as its colour.
					bkColor = bookmark.isDefault() ? theme.layout.markBackground : bookmark.state;
				}
			}

			// 由距离选择相关设置绘制背景色
			if (anchor != null && anchor.contains(visualLine.offsets[i]))
				fillBackground = true;

			// 针对软折行第一行首字的处理
			if (visualLine.wrapped && i < 2 && viewState.cursor.skipWrapIndent)
				fillBackground = false;

			// A line with hasMore and more than 100 characters never gets a background.
			if (visualLine.hasMore && visualLine.length > 100)
				fillBackground = false;

			if (fillBackground) {
				// While selecting, the box spans the character plus extraSpacing and ends
				// leading/2 below the baseline. Otherwise it widens by half extraSpacing plus 1px
				// on each side and reaches the descent plus leading/2.
				if (selecting) {
					bkColor = highlightColor;

					lineRect.set(xOff, yOff + paint.ascent() - fmt.leading / 2, xOff + visualLine.widths[i] + visualLine.extraSpacing, yOff + fmt.leading / 2);
				} else {
					if (anchor != null && anchor.contains(visualLine.offsets[i]))
						bkColor = theme.layout.selectedBackground;
					fontColor = theme.layout.selectedText;

					lineRect.set(xOff - visualLine.extraSpacing / 2.0f - 1.0f, yOff + paint.ascent() - fmt.leading / 2, xOff
							+ visualLine.widths[i] + visualLine.extraSpacing / 2.0f + 1.0f, yOff + paint.descent() + fmt.leading / 2);
				}

				paint.setColor(bkColor);

				if (selecting)
					paint.setAlpha(25);

				c2d.canvas.drawRect(lineRect, paint);
			}

			// Control characters below a space are not drawn but still advance xOff.
			if (visualLine.chars[i] < ' ') {
			} else {
				paint.setColor(fontColor);
				paint.setUnderlineText(underline);
				singleChar[0] = visualLine.chars[i];

				// Mode 1 converts to simplified, mode 2 to traditional, and any other value leaves
				// the character as is.
				switch (viewState.cursor.convertMode) {
					case 1:
						singleChar[0] = CharConverter.toSimplified(singleChar[0]);
						break;

					case 2:
						singleChar[0] = CharConverter.toTraditional(singleChar[0]);
						break;

					default:
						break;
				}

				boolean vertical = false;

				// In vertical mode, non-ASCII characters other than the listed punctuation are
				// rotated -90 degrees around the baseline point.
				if (viewState.cursor.verticalText && singleChar[0] >= 0x80)
					vertical = true;

				if (vertical)
					for (int k = 0; k < punctuation.length; ++k)
						if (punctuation[k] == singleChar[0]) {
							vertical = false;
							break;
						}

				// 绘制文本
				if (vertical) {
					c2d.canvas.save();
					c2d.canvas.rotate(-90, xOff + paint.descent(), yOff);
					c2d.canvas.translate(0, fmt.textSize - paint.descent());
					c2d.canvas.drawText(singleChar, 0, 1, xOff, yOff, paint);
					c2d.canvas.restore();
				} else
					c2d.canvas.drawText(singleChar, 0, 1, xOff, yOff, paint);
			}

			// In lift mode, a width of 20 advances 30; otherwise the advance is the width plus
			// extraSpacing.
			xOff = lift ? xOff + visualLine.widths[i] * 3 / 2 : xOff + visualLine.widths[i] + visualLine.extraSpacing; // 加大加黑时字间距增加
		}

		// 绘制下划线
		if (viewState.cursor.verticalText) {
			// In vertical mode, a faint rule runs across the content width under each line.
			paint.setColor(fmt.color | 0x20000000);
			c2d.canvas.drawLine(pos.x, yOff + paint.descent() + fmt.leading / 2, pos.x + layout.contentWidth, yOff + paint.descent() + fmt.leading / 2, paint);
		}
	}

	/**
	 * Drawn only while isSelecting is true, and skipped when the footer band misses the clip. The
	 * footer has percent text on the left, battery text or icon at the right, time text to its
	 * left, and a centred label in the space between.
	 */
	protected void drawFooter(ViewCanvasHolder c2d, IntRect rect, IntRect crect, ViewState viewState, PageLayout2 layout) {
		if (!viewState.isSelecting())
			return;

		IntRect paperBounds = viewState.getPaperBounds(true); // 纸面区域
		int yBase = paperBounds.bottom - viewState.spacing.computeHeight();

		if (yBase >= crect.bottom || yBase + viewState.spacing.computeHeight() <= crect.top)
			return;

		paint.setColor(viewState.settings.textStyle.color & 0xC0FFFFFF);
		paint.setTextSize(viewState.spacing.pageNumber);
		paint.setTextAlign(Align.LEFT);
		int yOff = (int) (paperBounds.bottom - paint.ascent() - viewState.spacing.pageNumber - viewState.spacing.lineSpacing);
		int yOff2 = paperBounds.bottom - viewState.spacing.pageNumber - viewState.spacing.lineSpacing;
		layout.computeTopPosition(tmpPos, viewState);

		String bookName = viewState.spacing.getPercentText();
		// Adding 1.5 before truncating rounds the measured width up to leave a gap.
		int offsetX = (int) (paint.measureText(bookName) + 1.5);
		c2d.canvas.drawText(bookName, tmpPos.x, yOff, paint);
		offsetX = tmpPos.x + offsetX;

		int offsetX2;

		if (!viewState.spacing.visible) {
			String pageNum = viewState.spacing.getBatteryText();
			paint.setTextAlign(Align.RIGHT);
			c2d.canvas.drawText(pageNum, tmpPos.x + layout.contentWidth, yOff, paint);
			offsetX2 = tmpPos.x + layout.contentWidth - (int) (paint.measureText(pageNum) + 1.5);
		} else {
			// With pageNumber 20, the icon is 12 high and 22.8 wide; the fill then covers power
			// times the inner width, minus scale at each end.
			float batHeight = viewState.spacing.pageNumber * 0.6f;
			float batWidth = batHeight * 1.9f;
			float scale = DeviceUtil.getDensityScale((Activity) c2d.view.getContext());
			float radius = 2 * scale;
			float margin = radius * 2;
			float rightX = tmpPos.x + layout.contentWidth;
			int iconY = (int) (yOff2 + viewState.spacing.pageNumber * 0.25f);
			float power = viewState.spacing.getBattery() / 100.0f;

			if (power < 0.2)
				paint.setColor(-R.anim.abc_fade_in);

			c2d.canvas.drawRect(rightX - scale - (batWidth - 2 * scale) * power, iconY + scale, rightX - scale, iconY + batHeight - scale, paint);

			paint.setColor(viewState.settings.textStyle.color & 0x80FFFFFF);
			paint.setStrokeWidth(2.0f);
			paint.setStyle(Style.STROKE);
			c2d.canvas.drawRect(rightX - batWidth, iconY, rightX, iconY + batHeight, paint);

			paint.setStyle(Style.FILL);
			// The terminal nub sits on the icon's left side, radius wide and twice radius tall.
			c2d.canvas.drawRect(rightX - batWidth - radius, iconY + batHeight / 2.0f - margin / 2.0f, rightX - batWidth, iconY + batHeight / 2.0f + margin / 2.0f, paint);

			offsetX2 = (int) (rightX - batWidth - radius + 0.5f);
		}

		paint.setTextAlign(Align.RIGHT);

		String power = viewState.spacing.getTimeText();
		c2d.canvas.drawText(power, offsetX2 - 3, yOff, paint);
		// offsetX2 moves left past the time text and a 3px gap, setting the right limit for the
		// centred label.
		offsetX2 -= 3;

		offsetX2 -= (int) (paint.measureText(power) + 1.5);
		int centerX = layout.contentWidth / 2 + tmpPos.x;

		// Twice the smaller gap from the centre keeps the label symmetric. With a 200px gap and an
		// 80px sample string, count is 200/20 = 10.
		int mostSpace = Math.min(centerX - offsetX, offsetX2 - centerX) * 2;
		int minFontSizeWidth = (int) ((paint.measureText("字体大小") + 0.5) / 4);

		if (minFontSizeWidth != 0) {
			int count = mostSpace / minFontSizeWidth;

			paint.setTextAlign(Align.CENTER);
			String fontDesc = viewState.spacing.getTextPrefix(count);
			c2d.canvas.drawText(fontDesc, tmpPos.x + layout.contentWidth / 2, yOff, paint);

			// Restores base size and alignment, since drawParagraph draws with whatever size the
			// paint holds.
			paint.setTextSize(viewState.settings.textStyle.textSize);
			paint.setTextAlign(Align.LEFT);
			paint.setStrokeWidth(1.0f);
		}
	}

}
