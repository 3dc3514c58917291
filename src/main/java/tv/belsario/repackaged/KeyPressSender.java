/*
 * Wraps another command dispatcher and adds extra key presses around some keys, depending on the
 * previous key sent. A backspace after any other key is preceded by UP, and the first such
 * sequence sends backspace twice. Any non-SELECT key sent right after SELECT is also preceded by
 * UP. Each step is sent only after the previous one succeeds, and the first failure ends the chain
 * with a COMMAND_FAILED error to the caller's callback.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class KeyPressSender extends CommandDispatcher {

	protected final String tag = getClass().getSimpleName();
	/**
	 * The dispatcher that actually sends keys. It must be set before dispatch, since while it is
	 * null the send methods log and return without calling the callback.
	 */
	public CommandDispatcher sender;
	KeyCode lastKey = KeyCode.KEY_CODE_HOME;
	/**
	 * Becomes true only after a doubled backspace succeeds and is never reset, so later backspace
	 * sequences after another key send UP and then a single backspace.
	 */
	boolean backspaceDone = false;

	public KeyPressSender() {}

	private void sendBackspace(final ICommandCallback<Boolean> callback) {
		if (sender == null) {
			Logger.w(tag, "Sender not provided");
			return;
		}

		final KeyCode key = KeyCode.KEY_CODE_BACKSPACE;

		// Example: starting from HOME, BACKSPACE sends UP, BACKSPACE, BACKSPACE; a second
		// BACKSPACE sends just one; after a letter key, BACKSPACE sends UP and one BACKSPACE.
		if (lastKey != key) {

			sender.dispatch(KeyCode.KEY_CODE_UP, new ICommandCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					Logger.i(tag, "Sent keycode = UP before backspace");

					// Success flags from the inner sender are not inspected; reaching the final
					// onSuccess reports true.
					sender.dispatch(key, new ICommandCallback<Boolean>() {

						@Override
						public void onSuccess(Boolean result) {
							Logger.i(tag, "Sent keycode = BACKSPACE first time");

							if (!backspaceDone) {

								sender.dispatch(key,
										new ICommandCallback<Boolean>() {

											@Override
											public void onSuccess(Boolean result) {
												backspaceDone = true;
												Logger.i(tag, "Sent keycode = BACKSPACE second time");

												if (callback != null) {
													callback.onSuccess(true);
												}
											}

											@Override
											public void onFailure(BelsarioError error) {
												Logger.w(tag, "Could not send keycode = BACKSPACE second time");
												if (callback != null) {
													callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
															"Could not send keycode"));
												}
											}
										});

							} else {

								if (callback != null) {
									callback.onSuccess(true);
								}
							}

						}

						@Override
						public void onFailure(BelsarioError error) {
							Logger.w(tag, "Could not send keycode = BACKSPACE first time");
							if (callback != null) {
								callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
										"Could not send keycode"));
							}
						}
					});
				}

				@Override
				public void onFailure(BelsarioError error) {
					Logger.w(tag, "Could not send keycode = UP before backspace");
					if (callback != null) {
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
								"Could not send keycode"));
					}
				}
			});

		} else {

			sender.dispatch(key, new ICommandCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					Logger.i(tag, "Sent keycode = BACKSPACE only once");

					if (callback != null) {
						callback.onSuccess(true);
					}
				}

				@Override
				public void onFailure(BelsarioError error) {
					Logger.w(tag, "Could not send keycode = BACKSPACE only once");
					if (callback != null) {
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
								"Could not send keycode"));
					}
				}
			});
		}
	}

	private void sendKeyWithUp(final KeyCode key, final ICommandCallback<Boolean> callback) {
		if (sender == null) {
			Logger.w(tag, "Sender not provided");
			return;
		}

		// SELECT followed by SELECT, or any key after a non-SELECT key, goes out alone.
		if ((lastKey == KeyCode.KEY_CODE_SELECT) && (key != KeyCode.KEY_CODE_SELECT)) {

			sender.dispatch(KeyCode.KEY_CODE_UP, new ICommandCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					Logger.i(tag, "Sent keycode = UP before key");

					sender.dispatch(key, new ICommandCallback<Boolean>() {

						@Override
						public void onSuccess(Boolean result) {
							Logger.i(tag, "Sent keycode = " + key);

							if (callback != null) {
								callback.onSuccess(true);
							}
						}

						@Override
						public void onFailure(BelsarioError error) {
							Logger.w(tag, "Could not send keycode = " + key);
							if (callback != null) {
								callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
										"Could not send keycode"));
							}
						}
					});
				}

				@Override
				public void onFailure(BelsarioError error) {
					Logger.w(tag, "Could not send keycode = UP before key");
					if (callback != null) {
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
								"Could not send keycode"));
					}
				}
			});

		} else {

			sender.dispatch(key, new ICommandCallback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					Logger.i(tag, "Sent keycode = " + key);

					if (callback != null) {
						callback.onSuccess(true);
					}
				}

				@Override
				public void onFailure(BelsarioError error) {
					Logger.w(tag, "Could not send keycode = " + key);
					if (callback != null) {
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED",
								"Could not send keycode"));
					}
				}
			});
		}
	}

	@Override
	public void dispatch(KeyCode key, ICommandCallback<Boolean> callback) {
		if (KeyCode.KEY_CODE_BACKSPACE == key) {
			sendBackspace(callback);
		} else {
			sendKeyWithUp(key, callback);
		}
		// lastKey is updated as soon as the send starts, not when it succeeds, so the next
		// dispatch picks its prefix from the key requested even if that send failed or is still
		// pending.
		lastKey = key;
	}

}
