/*
 * Produces per-frame scroll offsets that stay constant and then decay. start sets the total
 * amplitude and speed; nextValue is called once per frame until isFinished, over 15*speed frames,
 * and returns 0 after that.
 */
package com.peltario.txtreaderlib.viewer;

public class FadeAnimation {
	public final static FadeAnimation DEFAULT = new FadeAnimation();
	private static final float[] FADE_CURVE = new float[] { 0.246f, 0.176f,
			0.146f, 0.116f, 0.096f, 0.076f, 0.055f, 0.035f, 0.025f, 0.015f,
			0.01400006f };

	float amplitude = 0.0f; // 总位移
	float damping = 0.3f; // 衰减阶段所占比例
	int step = 0;
	int speed = 1;

	public void start(float fullScrollY) {
		start(fullScrollY, 1);
	}

	public void start(float fullScrollY, int speed) {
		amplitude = fullScrollY;
		step = 0;
		this.speed = speed;
	}

	public int getDuration() {
		return speed * 15;
	}

	public boolean isFinished() {
		return step >= getDuration();
	}

	public void reset() {
		step = 0;
	}

	public float getAmplitude() {
		return amplitude;
	}

	/**
	 * The first 4*speed steps each return (1-damping)*amplitude/(4*speed); with amplitude 100 and
	 * speed 1, each returns 17.5, or 70 in total. Later steps use FADE_CURVE[dampStep/speed], so
	 * each entry covers speed frames: with speed 2, step 12 reads index 2, and the last step reads
	 * index 10.
	 */
	public float nextValue() {
		int linearStep = speed * 4;
		float currentAmplitude = 0;
		if (step < linearStep) { // 匀速，从时间0到linearStep
			currentAmplitude = (1 - damping) * amplitude / linearStep;
		} else if (step < getDuration()) { // 衰减阶段，从linearStep到@duration
			int dampStep = step - linearStep;
			currentAmplitude = damping * amplitude * FADE_CURVE[dampStep / speed]
					/ speed;
		}
		step++;
		return currentAmplitude;
	}
}
