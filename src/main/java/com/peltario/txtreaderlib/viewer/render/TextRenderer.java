package com.peltario.txtreaderlib.viewer.render;

import com.peltario.txtreaderlib.viewer.layout.ViewState;

/**
 * 文本渲染器接口
 */
public interface TextRenderer extends Renderer {

	/**
	 * 应用字符样式
	 * 
	 * @param rootStyle
	 *            阅读格式
	 */
	void applyStyle(ViewState rootStyle);

	/**
	 * Clears per-draw state between layouts; the drawer shown here keeps nothing that needs
	 * clearing, so its implementation is empty.
	 */
	void reset();

	/**
	 * 测量字符宽度
	 * 
	 * @param ch
	 *            字符
	 * @return 字符在排版过程中的显示宽度
	 */
	byte measureChar(char ch);

	/**
	 * 绘制完成后调用
	 * 
	 * @param rootStyle
	 *            阅读格式
	 */
	void onPrepare(ViewState rootStyle);

}
