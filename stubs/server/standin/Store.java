/*
 * Stand-in for the broker's servers (not part of the app): the state of the stand-in server.
 * It is seeded from the data files in stubs/server/standin/data/ (users.json, version.json,
 * masters.json; scrips.json and indices.json are read by Market) and then changes with the
 * requests: guest registrations and their OTPs, device registrations, login sessions with their
 * keys, password changes, locked users.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    /** Where the data files sit, relative to the project root (also looked up on the class path as /standin/data/). */
    public static final String DATA_DIR = "stubs/server/standin/data";

    /** A client of the broker. */
    public static class User {
        public String uid, pwd, pan, dob, name, email, mobile, accountId, branchId, broker, passwordReset;
        public boolean locked;
        public double openingBalance;
        public int failedLogins;
        /** Device id (ANDROID_ID) registered by push code 608, "" when none. */
        public String imei = "";
        /** Push token published by user/gcmkey/publish. */
        public String pushToken = "";
        /** "MCX|Lots,NCDEX|Lots" as set by SetLotWeight, "" until then. */
        public String lotWeight = "";
        public String lastAccessTime = "";
    }

    /** A guest, known by mobile number. registered turns true when the OTP was validated (602). */
    public static class Guest {
        public String mobile, loginId, imei = "", validTill = "31/12/2099";
        public boolean registered;
    }

    /**
     * One RSA key pair the server handed out, found again by jKey (the sha256 hex of its PEM public
     * key, as the app sends it). stage: "initial" (GetInitialKey), "preauth" (publicKey3),
     * "session" (sUserToken after quickLogin). uid is set once a login is bound to it.
     */
    public static class KeyEntry {
        public KeyPair pair;
        public String pem, jKey, stage, uid, tomcatCount;
        public boolean loggedIn;
    }

    private final JsonObject versionData;
    private final JsonObject usersData;
    private final JsonArray mstData;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Guest> guestsByMobile = new LinkedHashMap<>();
    /** Guest login id -> the OTP sent for it and not yet used. */
    private final Map<String, String> pendingOtp = new ConcurrentHashMap<>();
    /** Every OTP the server "sent", newest last (mobile -> otp), for tests. */
    private final Map<String, String> lastOtpByMobile = new ConcurrentHashMap<>();
    public final Map<String, KeyEntry> keys = new ConcurrentHashMap<>();
    /** Login id (client code or guest id) -> device ids registered by 608, oldest first, at most 5. */
    private final Map<String, List<String>> devices = new ConcurrentHashMap<>();
    /** Portfolio bearer tokens (GetToken/TokenKey) -> client code. */
    public final Map<String, String> portTokens = new ConcurrentHashMap<>();
    /** Every request the server took, "<path> <code or endpoint>", for tests. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Random random;
    private int tomcatCounter = 0;

    public Store(long seed) {
        random = new Random(seed);
        versionData = readJson("version.json").getAsJsonObject();
        usersData = readJson("users.json").getAsJsonObject();
        mstData = readJson("masters.json").getAsJsonObject().getAsJsonArray("MstData");
        for (JsonElement e : usersData.getAsJsonArray("clients")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = str(o, "uid");
            u.pwd = str(o, "pwd");
            u.pan = str(o, "pan");
            u.dob = str(o, "dob");
            u.name = str(o, "name");
            u.email = str(o, "email");
            u.mobile = str(o, "mobile");
            u.accountId = str(o, "accountId");
            u.branchId = str(o, "branchId");
            u.broker = str(o, "broker");
            u.passwordReset = str(o, "passwordReset");
            u.locked = o.has("locked") && o.get("locked").getAsBoolean();
            u.openingBalance = o.has("openingBalance") ? o.get("openingBalance").getAsDouble() : 0;
            users.put(u.uid.toUpperCase(Locale.ROOT), u);
        }
        for (JsonElement e : usersData.getAsJsonArray("guests")) {
            JsonObject o = e.getAsJsonObject();
            Guest g = new Guest();
            g.mobile = str(o, "mobile");
            g.loginId = str(o, "loginId");
            g.imei = str(o, "imei");
            if (o.has("validTill"))
                g.validTill = str(o, "validTill");
            g.registered = true;
            guestsByMobile.put(g.mobile, g);
        }
    }

    // ---------------------------------------------------------------- data files

    /** Reads a data file: -Dstandin.data dir, then DATA_DIR under the working dir or a parent, then the class path. */
    public static JsonElement readJson(String name) {
        try {
            String dir = System.getProperty("standin.data");
            List<File> tries = new ArrayList<>();
            if (dir != null)
                tries.add(new File(dir, name));
            File cwd = new File(System.getProperty("user.dir")).getAbsoluteFile();
            for (File d = cwd; d != null; d = d.getParentFile())
                tries.add(new File(new File(d, DATA_DIR), name));
            for (File f : tries) {
                if (f.isFile())
                    return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
            InputStream in = Store.class.getResourceAsStream("/standin/data/" + name);
            if (in == null)
                in = Store.class.getResourceAsStream("data/" + name);
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r);
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("stand-in data file " + name + ": " + ex, ex);
        }
        throw new IllegalStateException("stand-in data file not found: " + name + " (looked in " + DATA_DIR
                + " under the working directory and its parents, -Dstandin.data, and the class path)");
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    // ---------------------------------------------------------------- versions and masters

    public String currentVersion() {
        return str(versionData.getAsJsonObject("current"), "version");
    }

    /** Compares dotted versions numerically: negative when a is older than b. */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i]) : 0, q = i < y.length ? parseLong(y[i]) : 0;
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The update the app at appVersion needs: null when it is the current version or newer,
     * "OPT" when its older version is listed as optional, "MAN" when it is listed as mandatory or
     * not listed at all (an unknown version, e.g. empty, counts as old).
     */
    public String updateFlag(String appVersion) {
        if (appVersion != null && !appVersion.trim().isEmpty() && compareVersions(appVersion, currentVersion()) >= 0)
            return null;
        for (JsonElement e : versionData.getAsJsonArray("older")) {
            JsonObject o = e.getAsJsonObject();
            if (appVersion != null && compareVersions(str(o, "version"), appVersion) == 0)
                return o.get("mandatory").getAsBoolean() ? "MAN" : "OPT";
        }
        return "MAN";
    }

    public JsonObject currentRelease() {
        return versionData.getAsJsonObject("current");
    }

    /**
     * Releases newVersion (today) as the current version and lists olderVersion as mandatory or
     * optional (replacing what was said of it). For tests of the update dialog.
     */
    public synchronized void release(String newVersion, String description, String olderVersion, boolean mandatory) {
        JsonObject cur = currentRelease(), old = new JsonObject();
        JsonArray older = versionData.getAsJsonArray("older");
        for (int i = older.size() - 1; i >= 0; i--)
            if (compareVersions(str(older.get(i).getAsJsonObject(), "version"), olderVersion) == 0)
                older.remove(i);
        old.addProperty("version", olderVersion);
        old.addProperty("mandatory", mandatory);
        older.add(old);
        cur.addProperty("version", newVersion);
        cur.addProperty("releaseDate", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()));
        cur.addProperty("description", description);
    }

    public JsonArray mstData() {
        return mstData.deepCopy();
    }

    public JsonObject usersConfig() {
        return usersData;
    }

    // ---------------------------------------------------------------- users

    public User user(String uid) {
        return uid == null ? null : users.get(uid.trim().toUpperCase(Locale.ROOT));
    }

    /** True when panOrDob is the user's PAN (any case) or date of birth (dd/MM/yyyy, also without slashes). */
    public static boolean panOrDobMatches(User u, String panOrDob) {
        if (panOrDob == null)
            return false;
        String v = panOrDob.trim();
        if (v.equalsIgnoreCase(u.pan))
            return true;
        return !v.isEmpty() && v.replace("/", "").replace("-", "").equals(u.dob.replace("/", ""));
    }

    // ---------------------------------------------------------------- guests and OTP

    public synchronized Guest guestByLoginId(String loginId) {
        for (Guest g : guestsByMobile.values())
            if (g.loginId.equalsIgnoreCase(loginId))
                return g;
        return null;
    }

    /** The guest for a mobile number; a new, unregistered one is made when the number is new. */
    public synchronized Guest guestForMobile(String mobile) {
        Guest g = guestsByMobile.get(mobile);
        if (g == null) {
            g = new Guest();
            g.mobile = mobile;
            g.loginId = "G" + mobile;
            g.registered = false;
            guestsByMobile.put(mobile, g);
        }
        return g;
    }

    /** Makes and "sends" a fresh 6-digit OTP for the guest; tests learn it through lastOtp. */
    public synchronized String newOtp(Guest g) {
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        pendingOtp.put(g.loginId.toUpperCase(Locale.ROOT), otp);
        lastOtpByMobile.put(g.mobile, otp);
        // the "SMS": whoever runs the stand-in reads the OTP here (tests call lastOtp)
        System.out.println("stand-in: OTP for +91 " + g.mobile + " (" + g.loginId + ") is " + otp);
        return otp;
    }

    /** The OTP last sent to this mobile number (or guest login id), null when none. */
    public String lastOtp(String mobileOrLoginId) {
        String otp = lastOtpByMobile.get(mobileOrLoginId);
        if (otp == null && mobileOrLoginId != null)
            otp = pendingOtp.get(mobileOrLoginId.toUpperCase(Locale.ROOT));
        return otp;
    }

    /** "0" registered, "1" wrong OTP, "2" no OTP pending for that id. A right OTP is used up. */
    public synchronized String validateOtp(String loginId, String otp) {
        String key = loginId == null ? "" : loginId.trim().toUpperCase(Locale.ROOT);
        String expected = pendingOtp.get(key);
        if (expected == null)
            return "2";
        if (!expected.equals(otp == null ? "" : otp.trim()))
            return "1";
        pendingOtp.remove(key);
        Guest g = guestByLoginId(loginId.trim());
        if (g != null)
            g.registered = true;
        return "0";
    }

    public static boolean expired(String ddMMyyyy) {
        try {
            Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(ddMMyyyy);
            return d.getTime() + 24L * 3600 * 1000 < new Date().getTime();
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- devices

    public synchronized List<String> devices(String loginId) {
        List<String> l = devices.get(loginId.toUpperCase(Locale.ROOT));
        return l == null ? new ArrayList<String>() : new ArrayList<>(l);
    }

    /** Registers a device for the id; the oldest goes when a sixth comes. */
    public synchronized void addDevice(String loginId, String imei) {
        List<String> l = devices.computeIfAbsent(loginId.toUpperCase(Locale.ROOT), k -> new ArrayList<String>());
        l.remove(imei);
        l.add(imei);
        while (l.size() > 5)
            l.remove(0);
    }

    // ---------------------------------------------------------------- keys and sessions

    public synchronized String nextTomcatCount() {
        return String.valueOf(++tomcatCounter);
    }

    public KeyEntry keyByJKey(String jKey) {
        return jKey == null ? null : keys.get(jKey.trim().toLowerCase(Locale.ROOT));
    }

    public void putKey(KeyEntry k) {
        keys.put(k.jKey.toLowerCase(Locale.ROOT), k);
    }

    /** Ends every session key of this user (Logout). */
    public void endSessions(String uid) {
        for (KeyEntry k : keys.values())
            if (uid != null && uid.equalsIgnoreCase(k.uid))
                k.loggedIn = false;
    }

    public boolean isLoggedIn(String uid) {
        for (KeyEntry k : keys.values())
            if (k.loggedIn && uid != null && uid.equalsIgnoreCase(k.uid))
                return true;
        return false;
    }

    public synchronized String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format(Locale.ROOT, "%02x", x));
        return sb.toString();
    }

    public Random random() {
        return random;
    }
}
