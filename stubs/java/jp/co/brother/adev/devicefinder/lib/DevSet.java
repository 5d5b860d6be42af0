package jp.co.brother.adev.devicefinder.lib;

/**
 * Stand-in for the printer maker's discovery library: one device that answered.
 */
public class DevSet {
    private final String mIp;

    public DevSet(String ip) {
        mIp = ip;
    }

    public String getIp() {
        return mIp;
    }
}
