/*
 * Stand-in for the purifier, a Bluetooth LE device that is not rebuilt. It plugs into Robolectric's Bluetooth shadows so
 * that the app's own BLE code (DeviceScanActivity's scan, BleController, PacketAssembler, PacketParser, CommandParser)
 * runs as it is. install(Context), called once the app has started, turns the phone's Bluetooth (LE) on and puts one
 * purifier in range: it answers each running LE scan about once a second with its name (its btid) and service FFF0, and
 * a connectGatt to its MAC finds service FFF0 with characteristic FFF5 (write, notify, CCCD 2902). From its own thread,
 * as from a radio, it reassembles the app's 20-byte writes, drops a frame whose header, length, tail or CRC is wrong,
 * and answers 0x10 (real-time, filter used days), 0x11 (flush, light level), 0x12 (clock), 0x14 (boot code, filter
 * period/volume), 0x15 (warn records) and 0x16 (today's water series, cached daily records and their series) from its
 * own state, framed by the app's CommandBuilder.encodeFrame and notified in chunks of at most 20 bytes once the app has
 * enabled notifications. Its state changes only through commands (and its clock's date rolling over).
 * Settings (system properties): purifier.btid (default AGL10002) picks a line of purifier.devices (default
 * stubs/server/devices.txt, the cloud stand-in's seed) for name, MAC and tdsType; the first line's purifier is already
 * certified. purifier.warns (default "4,9") lists the fault codes recorded and waiting, purifier.cacheDays (default 2)
 * the past days whose records wait for upload. Readings: TDS in 186 ppm, out 12 ppm (as the tdsType has probes), 24 C.
 */
package purifier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.galdavo.ble.codec.CommandBuilder;
import cn.com.galdavo.ble.codec.HexUtil;
import cn.com.galdavo.ble.codec.PacketParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public final class PurifierStandIn {
    private static final UUID SERVICE = uuid("fff0"), CHAR = uuid("fff5"), CCCD = uuid("2902");
    private static final int PROPS = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            PERMS = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
    private static PurifierStandIn current;

    private record Warn(int code, LocalDateTime time) {}
    private record Day(LocalDate date, int[] water, int[] filters) {}

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "purifier-radio");
        t.setDaemon(true);
        return t;
    });
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final byte[] advert = new byte[62];
    private final int tdsIn, tdsOut, temp = 24;
    // the purifier's own state
    private long offset; // its clock minus the system clock, ms
    private boolean timed, booted;
    private int light = 2, seq, certified; // certified: bit n-1 set once filter n got its period by a 0x14 command
    private final int[] period = {180, 365, 365, 730, 365}, volume = {3000, 4000, 4000, 8000, 4000}, used = new int[5];
    private LocalDate day;
    private int[] water = new int[48]; // today's litres per half hour, in tenths
    private final Deque<Warn> warns = new ArrayDeque<>();
    private final Deque<Day> cache = new ArrayDeque<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();

    /** Turns Bluetooth LE on and puts the purifier named by purifier.btid in range (replacing one installed before). */
    public static synchronized PurifierStandIn install(Context context) {
        uninstall();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return current = new PurifierStandIn(System.getProperty("purifier.btid", "AGL10002"));
    }

    /** Takes the purifier out of range: it stops advertising, its open links drop, and new connections find no service. */
    public static synchronized void uninstall() {
        if (current == null) return;
        current.radio.shutdownNow();
        shadowOf(current.device).setGattConnectionInterceptor(g -> {});
        for (Link link : current.links) // the app hears of it through its GATT callback
            if (!shadowOf(link.gatt).isClosed() && shadowOf(link.gatt).isConnected())
                shadowOf(link.gatt).notifyDisconnection(current.device.getAddress());
        current = null;
    }

    private PurifierStandIn(String btid) {
        String[] row = null;
        boolean first = true;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("purifier.devices", "stubs/server/devices.txt")))) {
                String[] fields = line.trim().split("\\s+");
                if (line.startsWith("#") || fields.length < 5) continue;
                if (fields[0].equals(btid)) { row = fields; break; }
                first = false;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (row == null) throw new IllegalArgumentException("no purifier " + btid + " in devices.txt");
        booted = first;
        if (first) certified = 31;
        tdsIn = row[4].equals("BOTH") || row[4].equals("IN") ? 186 : 0;
        tdsOut = row[4].equals("BOTH") || row[4].equals("OUT") ? 12 : 65535;
        byte[] name = btid.getBytes(StandardCharsets.US_ASCII), head = {2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF, (byte) (name.length + 1), 9};
        System.arraycopy(head, 0, advert, 0, head.length);
        System.arraycopy(name, 0, advert, head.length, name.length);
        device = adapter.getRemoteDevice(row[1]);
        shadowOf(device).setName(btid);
        shadowOf(device).setGattConnectionInterceptor(this::connected);

        LocalDateTime now = LocalDateTime.now();
        day = now.toLocalDate();
        for (int i = 0; i < now.getHour() * 2 + now.getMinute() / 30; i++) water[i] = drawn(i, 0);
        for (int k = Integer.getInteger("purifier.cacheDays", 2); k > 0; k--) {
            int[] w = new int[48];
            for (int i = 0; i < 48; i++) w[i] = drawn(i, k);
            cache.add(new Day(day.minusDays(k), w, filters(k)));
        }
        int h = 0;
        for (String c : System.getProperty("purifier.warns", "4,9").split(","))
            if (!c.isBlank()) warns.add(new Warn(Integer.parseInt(c.trim()), now.withNano(0).minusHours(++h)));
        radio.scheduleWithFixedDelay(this::advertise, 0, 1, TimeUnit.SECONDS);
    }

    /** Answers each running LE scan, as its advertising would. */
    private void advertise() {
        try {
            if (adapter.isEnabled())
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                    scan.onLeScan(device, -58, advert.clone());
        } catch (RuntimeException e) { // a scan that changed meanwhile, or a failing callback: the next round goes on
            e.printStackTrace();
        }
    }

    /** A connectGatt to its MAC: the GATT client discovers its service, and its writes reach the purifier. */
    private void connected(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHAR, PROPS, PERMS);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, PERMS));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        Link link = new Link(gatt, characteristic, shadowOf(gatt).getGattCallback());
        links.add(link);
        shadowOf(gatt).setGattCallback(link);
    }

    /** One GATT connection: hands the app's callbacks on and feeds its writes to the purifier. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic characteristic, out = new BluetoothGattCharacteristic(CHAR, PROPS, PERMS);
        final BluetoothGattCallback app;
        final ByteArrayOutputStream in = new ByteArrayOutputStream();
        int want;

        Link(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.characteristic = characteristic;
            this.app = app;
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] v = ch.getValue().clone();
            app.onCharacteristicWrite(g, ch, status);
            try {
                radio.execute(() -> {
                    try {
                        take(v);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                });
            } catch (RejectedExecutionException e) { // out of range: the write goes nowhere
            }
        }

        void take(byte[] v) {
            if (v.length > 3 && v[0] == (byte) 0xFE && v[1] == 1) {
                in.reset();
                want = (v[2] & 255) << 8 | v[3] & 255;
            } else if (want == 0) return;
            in.write(v, 0, v.length);
            byte[] f = in.toByteArray();
            int n = want, k = f.length;
            if (k < n && !(k > 3 && u16(f, k - 3) == 0x1891 && f[k - 1] == 0x4E)) return; // until its length or its tail
            want = 0;
            in.reset();
            if (k != n || n < 23 || f[11] != n - 15 || f[15] != n - 15) return;
            PacketParser p = new PacketParser(f, n); // checks FE01, 18914E, 6201 and the CRC
            if (p.getPayload() == null || p.isCrcError()) return;
            byte[] reply = answer(p.getDataType() & 255, p.getPayload());
            if (reply != null) send(reply);
        }

        void send(byte[] f) {
            for (int i = 0, k; i < f.length; i += k) {
                k = Math.min(20, f.length - i);
                if (f.length - i - k > 0 && f.length - i - k < 3) k = f.length - i - 3; // the tail stays in the last chunk
                byte[] cccd = characteristic.getDescriptor(CCCD).getValue();
                if (shadowOf(gatt).isClosed() || !shadowOf(gatt).isConnected() || cccd == null || cccd[0] == 0) return;
                out.setValue(Arrays.copyOfRange(f, i, i + k));
                app.onCharacteristicChanged(gatt, out);
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private byte[] answer(int cmd, byte[] p) {
        roll();
        byte[] r;
        switch (cmd) {
        case 0x10: // the used days of filters 1-5, each u16 followed by 00 00
            if (p.length < 18) return null;
            for (int i = 0; i < 5; i++) used[i] = u16(p, 4 * i);
            return frame(cmd, realTime());
        case 0x11: // LL 00x8: light level LL (01-03); else flush
            r = reply(21);
            if (p.length > 0 && p[0] >= 1 && p[0] <= 3) {
                light = p[0];
                r[8] = 8;
            } else r[8] = 4;
            r[7] = 0x11;
            r[12] = (byte) light;
            return frame(cmd, r);
        case 0x12: // yyyy(u16) MM dd hh mm ss 00
            if (p.length < 7) return null;
            r = reply(17);
            try {
                LocalDateTime t = LocalDateTime.of(u16(p, 0), p[2], p[3], p[4], p[5], p[6]);
                offset = Duration.between(LocalDateTime.now(), t).toMillis();
                timed = true;
                roll();
            } catch (DateTimeException e) {
                r[8] = 1;
            }
            LocalDateTime t = now();
            put16(r, 9, t.getYear());
            put(r, 11, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
            return frame(cmd, r);
        case 0x14: // boot code (ASCII, then 00 00), or 0T FF FF period(u16) volume(u16) 00x6 for filter T-3
            r = reply(21);
            int type = p.length > 0 ? p[0] : 0;
            r[7] = (byte) type;
            if (type >= 4 && type <= 8 && p.length >= 7 && p[1] == -1 && p[2] == -1 && u16(p, 3) > 0) {
                int n = type - 4;
                period[n] = u16(p, 3);
                volume[n] = u16(p, 5);
                used[n] = 0;
                certified |= 1 << n;
                System.arraycopy(p, 3, r, 11, 4);
            } else if (p.length > 2 && type >= '0') {
                booted = true;
                r[7] = 3;
            } else r[10] = 1;
            r[9] = (byte) (booted ? 1 : 0);
            return frame(cmd, r);
        case 0x15: // the oldest warn record; byte 8 says how many still wait
            Warn w = warns.poll();
            if (w == null) return null;
            r = reply(21);
            r[7] = 1;
            r[8] = (byte) warns.size();
            r[9] = (byte) w.code;
            put16(r, 10, w.time.getYear());
            put(r, 12, w.time.getMonthValue(), w.time.getDayOfMonth(), w.time.getHour(), w.time.getMinute(), w.time.getSecond());
            return frame(cmd, r);
        case 0x16: // kind, sub-command, 00x34
            if (p.length < 2) return null;
            Day d = cache.peek();
            if (p[0] == 1) {
                r = reply(61);
                put(r, 7, 1);
                copy(water, r, 8);
            } else if (p[0] == 3 && d != null) { // the water series of the record being uploaded
                r = reply(61);
                put(r, 7, 3, cache.size() > 1 ? 1 : 0);
                put16(r, 9, d.date.getYear());
                put(r, 11, d.date.getMonthValue(), d.date.getDayOfMonth());
                copy(d.water, r, 13);
            } else if (p[0] == 0 && (p[1] == 8 || p[1] == 2)) { // 08: first record; 02: uploaded, so the next one
                if (p[1] == 2 && d != null) cache.poll();
                if ((d = cache.peek()) == null) return null;
                int pure = Arrays.stream(d.water).sum();
                r = reply(42);
                put(r, 7, 0, cache.size() > 1 ? 1 : 0, temp);
                put16(r, 10, tdsOut);
                put16(r, 12, tdsIn);
                put16(r, 14, tdsIn == 0 && tdsOut == 65535 ? pure : pure * 8 / 5);
                put16(r, 16, pure);
                put16(r, 18, d.date.getYear());
                put(r, 20, d.date.getMonthValue(), d.date.getDayOfMonth());
                for (int i = 0; i < 10; i++) put16(r, 22 + 2 * i, d.filters[i]);
            } else return null; // 04 (upload failed): the record stays for the next time
            return frame(cmd, r);
        default:
            return null;
        }
    }

    private byte[] realTime() {
        byte[] r = reply(43);
        put(r, 5, 1, 1, 0, booted ? 1 : 0, certified, warns.isEmpty() ? 0 : 1, warns.size(), timed ? 1 : 0,
                Math.min(cache.size(), 255), temp, temp);
        put16(r, 16, tdsOut);
        put16(r, 18, tdsIn);
        r[20] = (byte) (tdsIn > 0 && tdsOut < tdsIn ? 100 - 100 * tdsOut / tdsIn : 0);
        int[] f = filters(0);
        for (int i = 0; i < 10; i++) put16(r, 21 + 2 * i, f[i]);
        return r;
    }

    /** Left days and left litres of filters 1-5, as they were the given number of days ago. */
    private int[] filters(int back) {
        int[] f = new int[10];
        for (int i = 0; i < 5; i++) {
            int left = Math.min(period[i], Math.max(0, period[i] - used[i] + back));
            f[2 * i] = left;
            f[2 * i + 1] = period[i] == 0 ? 0 : (int) ((long) volume[i] * left / period[i]);
        }
        return f;
    }

    /** A new day on its clock: yesterday's series becomes a cached daily record. */
    private void roll() {
        LocalDate today = now().toLocalDate();
        if (today.equals(day)) return;
        if (today.isAfter(day) && Arrays.stream(water).sum() > 0) cache.add(new Day(day, water, filters(0)));
        water = new int[48];
        day = today;
    }

    /** Tenths of a litre drawn in half hour i, some days back: most at meals, little at night. */
    private static int drawn(int i, int back) {
        int h = i / 2, base = h == 7 || h == 12 || h == 18 || h == 19 ? 6 : h >= 6 && h <= 22 ? 1 : 0;
        return base == 0 ? 0 : base + (i * 7 + back * 3) % 4;
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plus(Duration.ofMillis(offset));
    }

    private byte[] reply(int n) {
        byte[] r = new byte[n];
        put(r, 5, 2, ++seq & 255);
        return r;
    }

    private static byte[] frame(int cmd, byte[] payload) {
        return CommandBuilder.encodeFrame(HexUtil.byteToHex((byte) cmd), HexUtil.bytesToHex(payload, payload.length));
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 255) << 8 | b[i + 1] & 255;
    }

    private static void put16(byte[] b, int i, int v) {
        put(b, i, v >> 8, v);
    }

    private static void put(byte[] b, int i, int... v) {
        for (int x : v) b[i++] = (byte) x;
    }

    private static void copy(int[] v, byte[] b, int i) {
        for (int x : v) b[i++] = (byte) Math.min(x, 255);
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }
}
