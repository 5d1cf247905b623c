/*
 * Defines integer error codes for activation failures, numbered consecutively from 1100 to 1106.
 * They stay clear of the negative parental-control codes and of the 100-range app-update codes, so
 * a bare number points to one family.
 */
package jp.co.evvorix.toto.tvf.api;

public interface ActivationErrorCode {

	/**
	 * The activation process did not work as expected
	 */
	int ERR_UNKNOWN 		 = 1100;
	/**
	 * Activation is not available on your device as the device is disabled
	 */
	int ERR_DISABLED		 = 1101;

	/**
	 * The activation process did not work as expected as a result of a communication error
	 */
	int ERR_COMMUNICATION	 = 1102;

	/**
	 * Activation is not available on your device as the provided account has not been assigned to your device(for kids use)
	 */
	int ERR_NO_REGIST		 = 1103;

	/**
	 * Activation is not available as your device is not in use at the moment
	 */
	int ERR_NOT_IN_USE		 = 1104;


	/**
	 * The number of devices registered for use has already reached its limit
	 */
	int ERR_REDUCE			 = 1105;

	/**
	 * The device's activation is about to expire
	 */
	int ERR_EXPIRED			 = 1106;

}
