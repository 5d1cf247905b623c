/*
 * Bit flags for filtering apps. FILTER_MAIN_LAUNCHER is 0x20 | 0x10 = 0x30, so it always includes
 * FILTER_MAIN's bit.
 */
package jp.co.evvorix.toto.tvf.api;

public interface AppFilter {
	
	int FILTER_NONE				= 0;
	
	int FILTER_CONTROLLER_IR	= 1;
	int FILTER_CONTROLLER_SP	= 1 << 1;
	int FILTER_CONTROLLER_IR_SP	= FILTER_CONTROLLER_IR | FILTER_CONTROLLER_SP;
	
	int FILTER_MAIN					= 1 << 4;
	int FILTER_MAIN_LAUNCHER		= (1 << 5) | FILTER_MAIN;
	
	int FILTER_SYSTEM				= 1 << 8;
	
	int FILTER_UNINSTALLABLE		= 1 << 12;
}
