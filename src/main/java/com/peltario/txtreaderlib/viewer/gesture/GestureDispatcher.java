package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.cache.ReaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages touch-gesture listeners, event dispatch, and gesture lifecycle
 * callbacks for a {@link ReaderView} instance.
 * <p>
 * Provides full coverage of the gesture callback surface:
 * <ul>
 *   <li>Touch listeners: {@link TouchListener#touchDown(int, int, int)} / {@link TouchListener#touchMove(int, int, int)} {@link TouchListener#touchUp(int, int, int)}
 *       for single-finger, {@link TouchListener#pinchStart(int, int, int, int, int)} / {@link TouchListener#pinchMove(int, int, int, int, int)} {@link TouchListener#pinchEnd(int, int, int, int, int)}
 *       for pinch gestures</li>
 *   <li>Lifecycle: {@link TouchListener#reset()} / {@link TouchListener#activate()} {@link TouchListener#setHost(com.peltario.txtreaderlib.viewer.cache.ReaderView)} for setup and teardown</li>
 *   <li>Drawing overlays: {@link TouchListener#getRenderer()} for renderer-level overlays</li>
 *   <li>Key events:  {@link TouchListener#keyDown(int)} /  {@link TouchListener#keyUp(int)} for hardware key handling</li>
 * </ul>
 * </p>
 *
 * @see TouchListener
 * @see PanTool
 */
public final class GestureDispatcher {
	/** The viewer whose gesture events this dispatcher manages. */
	protected ReaderView host;
	/** 当前激活的手势监听器，接收所有点击/拖拽/缩放事件 */
	protected TouchListener currentTool;
	/** 已注册的手势工具列表 */
	protected List<TouchListener> tools = new ArrayList<TouchListener>();

	public GestureDispatcher(ReaderView host) {
		this.host = host;
	}
	/**
	 * Returns the number of registered tools.
	 *
	 * @return registered tool count.
	 */
	public int getToolCount() {
		return tools.size();
	}

	public TouchListener getTool(int toolNum) {
		return tools.get(toolNum);
	}

	/**
	 * Finds a tool by its name (case-insensitive).
	 *
	 * @param name the tool name to search for.
	 * @return the matching tool, or {@code null} if not found.
	 */
	public TouchListener findTool(String name) {
		for (TouchListener tool:tools) {
			// A null name argument, or any tool whose name is null, makes this throw.
			if (name.equalsIgnoreCase(tool.getName().toString()))
				return tool;
		}
		return null;
	}

	/**
	 * Returns the currently active tool.
	 *
	 * @return the active tool, or {@code null} if none is set.
	 */
	public TouchListener getCurrentTool() {
		return currentTool;
	}

	/**
	 * Sets the current tool, notifying the previous tool of deactivation
	 * and the new tool of activation.
	 *
	 * @param newTool the tool to set as current, or {@code null} to clear.
	 */
	public void setCurrentTool(TouchListener newTool) {
		// Reassigning the same tool is a no-op, so it is not reset or reactivated.
		if (newTool != currentTool) {
			if (currentTool !=null )
				currentTool.reset();
			currentTool = newTool;
			if (currentTool != null)
				currentTool.activate();
		}
	}

	/**
	 * Sets the tool list and associates each tool with this dispatcher's host.
	 *
	 * @param newTools the tools to register.
	 */
	public void setTools(List<TouchListener> newTools) {
		// clearTools drops the current tool without calling its reset, so the caller must choose a
		// new current tool.
		clearTools();
		tools.addAll(newTools);
		for (TouchListener tool : tools)
			tool.setHost(host);
	}

	/**
	 * Registers a set of tools and selects one as the current tool.
	 *
	 * @param newTools the tools to register.
	 * @param defToolIndex index of the tool to select as the default.
	 */
	public void setToolsAndSelect(TouchListener[] newTools, int defToolIndex) {
		clearTools();
		if (newTools == null)
			return;
		// Tools are hosted in order, and the default is activated as soon as it is added; an index
		// outside the array leaves no current tool.
		for (int i=0; i<newTools.length; i++) {
			TouchListener tool = newTools[i];
			tools.add(tool);
			tool.setHost(host);
			if (i == defToolIndex)
				setCurrentTool(tool);
		}
	}

	/**
	 * Replaces all existing tools with a single new tool.
	 *
	 * @param tool the tool to set as the only available tool and current tool.
	 */
	public void replaceWithTool(TouchListener tool) {
		clearTools();
		// Inserting at size() is the same as appending, here onto the list that was just cleared.
		tools.add(tools.size(), tool);
		tool.setHost(host);
		setCurrentTool(tool);
	}

	/** Removes all registered tools and clears the current tool. */
	public void clearTools() {
		// The current tool is dropped without reset(), so any long press it has pending still
		// fires.
		tools.clear();
		currentTool = null;
	}

	// ==================== 手势回调方法 ====================

	/**
	 * Dispatches a single-finger touch-down event to the current tool.
	 *
	 * @param pointerId identifier of the touch pointer.
	 * @param x x coordinate.
	 * @param y y coordinate.
	 */
	public void dispatchDown(int pointerId, int x, int y) {
		// Events are discarded while no tool is current; the tool's return value is ignored.
		if (currentTool != null)
			currentTool.touchDown(pointerId, x, y);
	}

	/**
	 * Dispatches a single-finger touch-move event to the current tool.
	 *
	 * @param pointerId identifier of the touch pointer.
	 * @param x current x coordinate.
	 * @param y current y coordinate.
	 */
	public void dispatchMove(int pointerId, int x, int y) {
		if (currentTool != null)
			currentTool.touchMove(pointerId, x, y);
	}

	/**
	 * Dispatches a single-finger touch-up event to the current tool.
	 *
	 * @param pointerId identifier of the touch pointer.
	 * @param x x coordinate at the end of the touch.
	 * @param y y coordinate at the end of the touch.
	 */
	public void dispatchUp(int pointerId, int x, int y) {
		if (currentTool != null)
			currentTool.touchUp(pointerId, x, y);
	}

	/**
	 * Dispatches a pinch-start event (two fingers on screen) to the current tool.
	 *
	 * @param pointerId1 first pointer identifier.
	 * @param x1 x coordinate of the first pointer.
	 * @param y1 y coordinate of the first pointer.
	 * @param x2 x coordinate of the second pointer.
	 * @param y2 y coordinate of the second pointer.
	 */
	public void dispatchPinchStart(int pointerId1, int x1, int y1, int x2, int y2) {
		if (currentTool != null)
			currentTool.pinchStart(pointerId1, x1, y1, x2, y2);
	}

	/**
	 * Dispatches a pinch-move event to the current tool.
	 *
	 * @param pointerId1 first pointer identifier.
	 * @param x1 current x coordinate of the first pointer.
	 * @param y1 current y coordinate of the first pointer.
	 * @param x2 current x coordinate of the second pointer.
	 * @param y2 current y coordinate of the second pointer.
	 */
	public void dispatchPinchMove(int pointerId1, int x1, int y1, int x2, int y2) {
		if (currentTool != null)
			currentTool.pinchMove(pointerId1, x1, y1, x2, y2);
	}

	/**
	 * Dispatches a pinch-end event to the current tool.
	 *
	 * @param pointerId1 first pointer identifier.
	 * @param x1 x coordinate of the first pointer.
	 * @param y1 y coordinate of the first pointer.
	 * @param x2 x coordinate of the second pointer.
	 * @param y2 y coordinate of the second pointer.
	 */
	public void dispatchPinchEnd(int pointerId1, int x1, int y1, int x2, int y2) {
		if (currentTool != null)
			currentTool.pinchEnd(pointerId1, x1, y1, x2, y2);
	}

	/**
	 * Dispatches a hardware key-down event to the current tool.
	 *
	 * @param keyCode the key code and status of the key being pressed.
	 */
	public void dispatchKeyDown(int keyCode) {
		if (currentTool != null) {
			currentTool.keyDown(keyCode);
		}
	}

	/**
	 * Dispatches a hardware key-up event to the current tool.
	 *
	 * @param keyCode the key code and status of the key being released.
	 */
	public void dispatchKeyUp(int keyCode) {
		if (currentTool != null) {
			currentTool.keyUp(keyCode);
		}
	}

    


}
