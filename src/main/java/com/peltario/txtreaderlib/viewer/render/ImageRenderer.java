package com.peltario.txtreaderlib.viewer.render;

import com.peltario.txtreaderlib.viewer.cache.PagedReader;

/**
 * 图片渲染器
 */
public interface ImageRenderer extends Renderer {

	/**
	 * 加载图片
	 * 
	 * @param order
	 *            作品序列
	 * @return 若加载成功，则返回true；否则返回false
	 */
	boolean loadImage(PagedReader order);

	/**
	 * 回收图片
	 * 
	 * @param order
	 *            作品序列
	 * @return 若回收成功，则返回true；否则返回false
	 */
	boolean recycle2(PagedReader order);

}
