// Stand-in for the ad SDK's AdRequest, which no registry here serves: it asks for no ads.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * The device is ignored in this stub, unlike the SDK, which records it for test ads.
	 */
	public void addTestDevice(String device) {
	}
}
