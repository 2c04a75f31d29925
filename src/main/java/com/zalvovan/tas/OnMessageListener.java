package com.zalvovan.tas;

/**
 * The game's callback for what the TAS expansion sends back,
 * handed to {@link com.zalvovan.tas.loader.ExpansionLoader#initialize}.
 */
public interface OnMessageListener {
	/**
	 * Called with each message the expansion sends to the game.
	 *
	 * @param type    the message type the expansion gives
	 * @param message the message text
	 */
	void onMessage(int type, String message);
}
