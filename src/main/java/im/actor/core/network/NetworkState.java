package im.actor.core.network;

/**
 * Kind of the device's current connection. isForce marks a state reported by a forced check.
 */
public enum NetworkState {
    NO_CONNECTION, WI_FI, MOBILE, UNKNOWN;

    public boolean isForce;
}
