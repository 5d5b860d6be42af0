package jp.co.brother.adev.devicefinder.lib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Stand-in for the printer maker's discovery library: SNMP GETs (v2c, community "public", UDP
 * port 161) with snmp4j. Discovery never broadcasts: it asks each host that the system property
 * devicefinder.hosts names (comma-separated, default 127.0.0.1) for its model and MAC address.
 */
public class DeviceFinder {
    public static final String HOSTS_PROPERTY = "devicefinder.hosts";
    private static final String OID_MODEL = "1.3.6.1.2.1.25.3.2.1.3.1";
    private static final String OID_MAC = "1.3.6.1.2.1.2.2.1.6.1";

    private int mSendingCount = 1;
    private int mTimeoutMs = 2000;

    public void setSendingCount(int count) {
        mSendingCount = count;
    }

    public void setTimeoutTime(int timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    /**
     * The value at oid on the host as text: numbers in decimal, printable bytes as they are, other
     * bytes as "0x" and hex pairs joined by ':'. "" when the host gives none.
     */
    public String getMibValue(String ip, String oid) {
        Snmp snmp = null;
        try {
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv2c());
            snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            snmp.listen();
            CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(
                    new UdpAddress(InetAddress.getByName(ip), 161), new OctetString("public"));
            target.setVersion(SnmpConstants.version2c);
            target.setRetries(Math.max(0, mSendingCount - 1));
            target.setTimeout(mTimeoutMs);
            PDU request = new PDU();
            request.setType(PDU.GET);
            request.add(new VariableBinding(new OID(oid)));
            ResponseEvent<UdpAddress> event = snmp.send(request, target);
            PDU response = event.getResponse();
            if (response == null || response.getErrorStatus() != PDU.noError) {
                return "";
            }
            Variable value = response.get(0).getVariable();
            if (value.isException()) {
                return "";
            } else if (value instanceof OctetString && !((OctetString) value).isPrintable()) {
                return "0x" + ((OctetString) value).toHexString(':');
            }
            return value.toString();
        } catch (IOException e) {
            return "";
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                    // closing a local socket
                }
            }
        }
    }

    /**
     * The hosts of the setting that answer with a model.
     */
    public Vector<DevSet> discoverDevice(boolean tethering) {
        return discover(OID_MODEL, null);
    }

    /**
     * The hosts of the setting whose MAC address is mac, whatever its case.
     */
    public Vector<DevSet> discoverDeviceMacAddress(String mac, boolean tethering) {
        return discover(OID_MAC, mac);
    }

    private Vector<DevSet> discover(String oid, String value) {
        Vector<DevSet> devices = new Vector<DevSet>();
        for (String host : System.getProperty(HOSTS_PROPERTY, "127.0.0.1").split(",")) {
            String answer = getMibValue(host.trim(), oid);
            if (value == null ? !"".equals(answer) : answer.equalsIgnoreCase(value)) {
                devices.add(new DevSet(host.trim()));
            }
        }
        return devices;
    }
}
