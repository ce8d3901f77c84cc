package com.talvirio.harassblock.util;

import com.talvirio.guard.service.FoxGuardService;

/**
 * The screens' way to the guard server's service.
 */
public class FoxGuardClient {

	/**
	 * Made when the class loads; every caller shares it.
	 */
	private static final FoxGuardClient sInstance = new FoxGuardClient();

	public static FoxGuardClient getInstance() {
		return sInstance;
	}

	/** @throws Exception when the server can't be reached */
	public FoxGuardService getFoxGuardService() throws Exception {
		// Asks again on every call; this class keeps nothing.
		return FoxGuardService.getFoxGuardService();
	}
}
