// Stand-in for the FTDI D2XX device manager (the library is on no registry). Modules are
// attached and detached by the run; a module keeps its EEPROM when unplugged, so attaching the
// same serial again finds it as it was.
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
        private int readTimeout;
        private int writeTimeout;
        private int latency;

        public void d(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        public void a(int writeTimeout) {
            this.writeTimeout = writeTimeout;
        }

        public void b(int latency) {
            this.latency = latency;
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

    /** Plugs in a module with flags 0. */
    public static d attach(String serial, String typeName, byte[] reply) {
        return attach(serial, typeName, 0, reply);
    }

    /**
     * Plugs in a module answering with reply. A new module's EEPROM (128 words) holds vendor
     * 0x0403 in word 1, a product id in word 2 and the string sizes in word 9, chosen so that
     * EepromLayout128's user area (124 bytes) starts at word 0x40, past the words it skips.
     */
    public static synchronized d attach(String serial, String typeName, int flags, byte[] reply) {
        int[] words = eeproms.get(serial);
        if (words == null) {
            words = new int[0x80];
            words[1] = 0x0403;
            words[2] = 0x6001;
            words[9] = 0x403E;
            eeproms.put(serial, words);
        }
        c node = new c();
        node.g = serial;
        node.h = typeName;
        node.i = flags;
        d device = new d(words, reply);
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
