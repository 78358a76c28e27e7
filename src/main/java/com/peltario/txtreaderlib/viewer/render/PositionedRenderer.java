package com.peltario.txtreaderlib.viewer.render;

import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;

/**
 * 位置相关渲染器接口
 */
public interface PositionedRenderer extends Renderer {

	/**
	 * 打开章节
	 * 
	 * @param name
	 *            章节名称
	 * @param pos
	 *            阅读位置
	 */
	void open(String name, ReadPosition pos);

	/**
	 * 设置章节百分比位置
	 * 
	 * @param percent
	 *            百分比
	 * @return 成功则返回true，否则返回false
	 */
	boolean seekPercent(float percent);

	/**
	 * 获取阅读位置百分比
	 * 
	 * @return 百分比
	 */
	float getPercent();

	/**
	 * 获取章节长度
	 * 
	 * @return 章节长度
	 */
	long getContentLength();

	/**
	 * 获取当前在章节中的文本偏移
	 * 
	 * @return 偏移
	 */
	long getCurPos();

	/**
	 * 设置当前在章节中的文本偏移
	 * 
	 * @param position
	 *            文本偏移
	 */
	void setCurPos(long position);

	/**
	 * 关闭章节
	 */
	void close();

	/**
	 * 获取书签
	 * 
	 * @return 书签
	 */
	PageContent getBookmark();

}
