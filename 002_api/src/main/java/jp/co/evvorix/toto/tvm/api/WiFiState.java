/*
 * Integer constants 1 to 6, each naming a distinct Wi-Fi state.
 */
package jp.co.evvorix.toto.tvm.api;

public interface WiFiState {
    int BSS_CONNECTING = 1;
    int BSS_CONNECTED = 2;
    int HOSTAP = 3;
    int SCAN = 4;
    int HOSTAP_FIX = 5;
    int DIRECT = 6;
}
