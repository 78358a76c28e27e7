/*
 * Contract for sending a payment order, with a nested listener for info, debug and error log
 * output.
 */
package com.android.comicsisland.pay;

public interface PayHandler{
	public void sendPayOrder(Object aliPayOrderBean);

	interface PayLogListener {
		public void logInfo(String tag, Object payInfo);

		void logDebug(String tag, Object payDebug);

		void logError(String tag, Object payError);
	}


	
}
