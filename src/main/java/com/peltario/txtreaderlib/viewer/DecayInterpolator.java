/*
 * Interpolator with a viscous-fluid curve: input is scaled by 8, rises as f minus (1 minus e^-f)
 * below 1, then approaches 1 exponentially from 1/e above it.
 */
package com.peltario.txtreaderlib.viewer;

import android.view.animation.Interpolator;

public class DecayInterpolator implements Interpolator {
	private float viscousScale = 8.0F;

	/**
	 * This must stay 1 until the constructor has run, because viscousFluid multiplies by it while
	 * computing its own normalizing value.
	 */
	private float normalizeFactor = 1;

	public DecayInterpolator() {
		// scale the curve so that an input of 1 maps to 1
		this.normalizeFactor = (1 / viscousFluid(1));
	}

	private float viscousFluid(float input) {
		float f = this.viscousScale * input;
		if (f < 1.0F)
			f -= 1.0F - (float) Math.exp(-f);
		else
			f = (1.0F - (float) Math.exp(1.0F - f)) * (1.0F - 0.36787945F)
					+ 0.36787945F;
		return normalizeFactor * f;
	}

	public float getInterpolation(float input) {
		return viscousFluid(input);
	}
}
