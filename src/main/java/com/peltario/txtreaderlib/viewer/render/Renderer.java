package com.peltario.txtreaderlib.viewer.render;

import com.peltario.txtreaderlib.viewer.Renderable;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.geom.IntRect;

/**
 * 渲染器接口
 */
public interface Renderer extends Cloneable {

	/**
	 * 绘制作品
	 * 
	 * @param view
	 *            作品视图
	 * @param order
	 *            作品序列
	 * @param visual
	 *            可视区域
	 * @param invalid
	 *            失效区域
	 */
	void draw2(Renderable view, ReaderView order, IntRect visual, IntRect invalid);

}
