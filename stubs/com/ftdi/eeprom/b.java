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

public class b {
    private static final b INSTANCE = new b();
    private static final Map<String, c> attached = new LinkedHashMap<>();
    private static final Map<String, d> devices = new HashMap<>();
    private static final Map<String, int[]> eeproms = new HashMap<>();

    public static class a_2 extends Exception {
    }

    /** Open parameters: read timeout, write timeout, latency. */
    public static class b_2 {
        public void d(int readTimeout) {
        }

        public void a(int writeTimeout) {
        }

        public void b(int latency) {
        }
    }

    /** A device list node: g serial, h type name, i flags. */
    public static class c {
        public String g;
        public String h;
        public int i;
    }

    public static b a(Context context) throws a_2 {
        return INSTANCE;
    }

    /** Plugs in a module with flags 0 and the default EEPROM layout. */
    public static d attach(String serial, String typeName, byte[] reply) {
        return attach(serial, typeName, 0, reply);
    }

    public static d attach(String serial, String typeName, int flags, byte[] reply) {
        return attach(serial, typeName, flags, reply, "EepromLayout128");
    }

    /**
     * Plugs in a module answering with reply, its EEPROM read through the named layout. A new
     * module's EEPROM holds vendor 0x0403 in word 1, a product id in word 2, the string sizes in
     * words 7 to 9 and the chip type where the layout looks for it, chosen so that the user area
     * lies past the words the layout reserves or skips.
     */
    public static synchronized d attach(String serial, String typeName, int flags, byte[] reply, String layout) {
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
        c node = new c();
        node.g = serial;
        node.h = typeName;
        node.i = flags;
        d device = new d(words, reply, layout);
        attached.put(serial, node);
        devices.put(serial, device);
        return device;
    }

    /** Unplugs the module: it leaves the list and its open device fails from now on. */
    public static synchronized void detach(String serial) {
        attached.remove(serial);
        d device = devices.remove(serial);
        if (device != null) {
            device.detach();
        }
    }

    public synchronized int b(Context context) {
        return attached.size();
    }

    public synchronized int a(int count, c[] list) {
        List<c> nodes = new ArrayList<>(attached.values());
        int n = Math.min(count, Math.min(list.length, nodes.size()));
        for (int k = 0; k < n; k++) {
            list[k] = nodes.get(k);
        }
        return n;
    }

    public synchronized d a(Context context, String serial, b_2 parameters) {
        int[] words = eeproms.get(serial);
        if (words != null) {
            Log.d("D2XX", "open " + serial + " " + new UsbIdentity(words[1], words[2]));
        }
        return devices.get(serial);
    }
}
