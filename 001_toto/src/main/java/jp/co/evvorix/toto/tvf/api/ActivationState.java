/*
 * Int constants for a device's activation state, numbered 0 to 3.
 */
package jp.co.evvorix.toto.tvf.api;

public interface ActivationState {

	int NOT_ACTIVATED 			= 0;
	int ACTIVATED				= 1;
	int DEVICE_NOT_IN_USE		= 2;
	int DEVICE_NOT_REGISTERED	= 3;
}
