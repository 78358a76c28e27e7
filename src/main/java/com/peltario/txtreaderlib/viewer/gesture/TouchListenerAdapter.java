/*
 * No-op base implementation of TouchListener: every event callback returns false, the lifecycle
 * and host methods do nothing, and getRenderer and getName return null, so subclasses override
 * only the callbacks they handle.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.render.Renderer;

public abstract class TouchListenerAdapter implements TouchListener {

	@Override
	public boolean touchDown(int pointerId, int x, int y) {
		return false;
	}

	@Override
	public boolean touchUp(int pointerId, int x, int y) {
		return false;
	}

	@Override
	public boolean touchMove(int pointerId, int x, int y) {
		return false;
	}

	@Override
	public boolean pinchStart(int pointerId1, int x1, int y1, int x2, int y2) {
		return false;
	}

	@Override
	public boolean pinchEnd(int pointerId1, int x1, int y1, int x2, int y2) {
		return false;
	}

	@Override
	public boolean pinchMove(int pointerId1, int x1, int y1, int x2, int y2) {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public void setHost(ReaderView host) {
	}

	@Override
	public void activate()
	{

	}

	@Override
	public Renderer getRenderer() {
		return null;
	}

	@Override
	public boolean keyDown(int keyCode) {
		return false;
	}

	@Override
	public boolean keyUp(int keyCode) {
		return false;
	}

	/**
	 * Tools looked up through GestureDispatcher.findTool need a non-null name, because findTool
	 * calls toString on it.
	 */
	@Override
	public CharSequence getName() {
		return null;
	}
}
