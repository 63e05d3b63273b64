// Stand-in for the OpenVPN core library's connection levels, which no registry serves here.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_WAITING_FOR_USER_INPUT,
    /**
     * The library also has more levels, such as LEVEL_NONETWORK and LEVEL_AUTH_FAILED.
     */
    LEVEL_NOTCONNECTED
}
