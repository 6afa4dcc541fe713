// Stand-in for the FTDI D2XX device manager (the library is on no registry). Modules are
// attached and detached by the run; a module keeps its EEPROM when unplugged, so attaching the
// same serial again finds it as it was. It ignores the open parameters.
package com.ftdi.eeprom;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class D2xxManager {
    private static final D2xxManager INSTANCE = new D2xxManager();
    private static final Map<String, FtDeviceInfoListNode> attached = new LinkedHashMap<>();
    private static final Map<String, FT_Device> devices = new HashMap<>();
    private static final Map<String, int[]> eeproms = new HashMap<>();

    public static class D2xxException extends Exception {
    }

    /** Open parameters: read timeout, buffer and transfer sizes. */
    public static class DriverParameters {
        public void setReadTimeout(int readTimeout) {
        }

        public void setMaxBufferSize(int size) {
        }

        public void setMaxTransferSize(int size) {
        }
    }

    /** A device list node: serial number, type name and flags. */
    public static class FtDeviceInfoListNode {
        public String serialNumber;
        public String description;
        public int flags;
    }

    public static D2xxManager getInstance(Context context) throws D2xxException {
        return INSTANCE;
    }

    /** Plugs in a module with flags 0 and the default EEPROM layout. */
    public static FT_Device attach(String serial, String typeName, byte[] reply) {
        return attach(serial, typeName, 0, reply);
    }

    public static FT_Device attach(String serial, String typeName, int flags, byte[] reply) {
        return attach(serial, typeName, flags, reply, "EepromLayout128");
    }

    /**
     * Plugs in a module answering with reply, its EEPROM read through the named layout. A new
     * module's EEPROM holds vendor 0x0403 in word 1, a product id in word 2, the string sizes in
     * words 7 to 9 and the chip type where the layout looks for it, chosen so that the user area
     * lies past the words the layout reserves or skips.
     */
    public static synchronized FT_Device attach(String serial, String typeName, int flags, byte[] reply, String layout) {
        int[] words = eeproms.get(serial);
        if (words == null) {
            words = new int[layout.startsWith("Eeprom80") ? 80 : "SmallEepromLayout".equals(layout) ? 0x40 : 0x80];
            words[1] = 0x0403;
            words[2] = 0x6001;
            words[7] = 0x1000;
            words[8] = 0x2000;
            words[9] = "EepromLayout128".equals(layout) ? 0x403E : "AltEepromLayout".equals(layout) ? 0x1010 : 0x0810;
            words[0xC] = 0x46;
            words[0xF] = 0x56;
            eeproms.put(serial, words);
        }
        FtDeviceInfoListNode node = new FtDeviceInfoListNode();
        node.serialNumber = serial;
        node.description = typeName;
        node.flags = flags;
        FT_Device device = new FT_Device(words, reply, layout);
        attached.put(serial, node);
        devices.put(serial, device);
        return device;
    }

    /** Unplugs the module: it leaves the list and its open device fails from now on. */
    public static synchronized void detach(String serial) {
        attached.remove(serial);
        FT_Device device = devices.remove(serial);
        if (device != null) {
            device.detach();
        }
    }

    public synchronized int createDeviceInfoList(Context context) {
        return attached.size();
    }

    public synchronized int getDeviceInfoList(int count, FtDeviceInfoListNode[] list) {
        List<FtDeviceInfoListNode> nodes = new ArrayList<>(attached.values());
        int n = Math.min(count, Math.min(list.length, nodes.size()));
        for (int k = 0; k < n; k++) {
            list[k] = nodes.get(k);
        }
        return n;
    }

    public synchronized FT_Device openBySerialNumber(Context context, String serial, DriverParameters parameters) {
        int[] words = eeproms.get(serial);
        if (words != null) {
            Log.d("D2XX", "open " + serial + " " + new UsbIdentity(words[1], words[2]));
        }
        return devices.get(serial);
    }
}
