/*
 * Stand-in for the broker's servers (not part of the app): the trading API "omne". Form posts
 * (jKey, jData) to BASE + "omne/<endpoint>?jsessionid=<base64url(uid)>.<tomcatCount>"; jKey names
 * the key the server handed out (sha256 hex of its PEM), jData is the request JSON encrypted with
 * it (Keys, custom/RSACrypto). Replies are JSON with stat "Ok"/"Not_Ok" and Emsg.
 *
 * Login: GetInitialKey (server key S1) -> GetPreAuthenticationKey (the app's key C encrypted with
 * S1; answers S2 encrypted with C) -> quickLogin (uid/pwd/PAN-or-DOB checked against the users,
 * encrypted with S2; answers sUserToken = session key S3) -> DefaultLogin and every later call
 * encrypted with S3. Also Changepwd, ForgotPassword, UnblockUser, user/reset2fa, Logout,
 * user/gcmkey/publish, SetLotWeight. The trading endpoints (watchlists, orders, books, positions,
 * holdings, limits) are answered by Trading, the rest by MarketData.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Omne {

    /** Key sizes: S1 as the app's encrypt(.., 512) expects; the later keys are bigger. */
    static final int INITIAL_BITS = 512, PREAUTH_BITS = 1024, SESSION_BITS = 1024;
    static final String SESSION_EXPIRED = "Session Expired";

    /** One decrypted call: the key it came with and its JSON. */
    static class Call {
        Store.KeyEntry key;
        JsonObject data;
        String error;

        String s(String k) {
            return data != null && data.has(k) && !data.get(k).isJsonNull() ? data.get(k).getAsString() : "";
        }
    }

    private final StandIn server;
    private final Store store;

    Omne(StandIn server) {
        this.server = server;
        this.store = server.store;
    }

    StandIn.Reply handle(StandIn.Req req) {
        String ep = req.rest;
        store.log.add("omne/" + ep);
        switch (ep) {
            case "GetInitialKey":
                return StandIn.Reply.json(initialKey());
            case "GetPreAuthenticationKey":
                return StandIn.Reply.json(preAuthKey(req));
            case "quickLogin":
                return StandIn.Reply.json(quickLogin(req));
            case "DefaultLogin":
                return StandIn.Reply.json(defaultLogin(req));
            case "Changepwd":
                return StandIn.Reply.json(changePwd(req));
            case "ForgotPassword":
            case "UnblockUser":
            case "user/reset2fa":
                return StandIn.Reply.json(helpAction(ep, req));
            case "Logout":
                return StandIn.Reply.json(logout(req));
            case "user/gcmkey/publish":
                return StandIn.Reply.json(publishPushToken(req));
            case "SetLotWeight":
                return StandIn.Reply.json(setLotWeight(req));
            default:
                StandIn.Reply traded = server.trading.handle(ep, req);
                if (traded != null)
                    return traded;
                StandIn.Reply data = server.marketData.omne(ep, req);
                if (data != null)
                    return data;
                return StandIn.Reply.json(notOk("stand-in: omne endpoint " + ep + " is not served"));
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("stat", "Ok");
        return o;
    }

    static JsonObject notOk(String emsg) {
        JsonObject o = new JsonObject();
        o.addProperty("stat", "Not_Ok");
        o.addProperty("Emsg", emsg);
        return o;
    }

    /** The uid in a jsessionid "<base64url(uid)>.<tomcatCount>", "" when none. */
    static String sessionUid(StandIn.Req req) {
        String js = req.query.get("jsessionid");
        if (js == null || js.isEmpty())
            return "";
        String part = js.contains(".") ? js.substring(0, js.lastIndexOf('.')) : js;
        try {
            return new String(Base64.getUrlDecoder().decode(part.trim().replace('+', '-').replace('/', '_')), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** Finds the key named by jKey (of one of the stages given) and decrypts jData with it. */
    Call open(StandIn.Req req, String... stages) {
        Call c = new Call();
        Map<String, String> f = req.form;
        c.key = store.keyByJKey(f.get("jKey"));
        if (c.key == null) {
            c.error = SESSION_EXPIRED;
            return c;
        }
        boolean stageOk = stages.length == 0;
        for (String st : stages)
            stageOk |= st.equals(c.key.stage);
        if (!stageOk) {
            c.error = SESSION_EXPIRED;
            return c;
        }
        String plain = Keys.decrypt(f.getOrDefault("jData", ""), c.key.pair.getPrivate());
        if (plain == null) {
            c.error = "Invalid request data";
            return c;
        }
        try {
            c.data = JsonParser.parseString(plain).getAsJsonObject();
        } catch (Exception e) {
            c.error = "Invalid request data";
        }
        return c;
    }

    /** A call that needs a logged-in session whose user is the one named (uid field). */
    Call session(StandIn.Req req, String uidField) {
        Call c = open(req, "session");
        if (c.error == null && !c.key.loggedIn)
            c.error = SESSION_EXPIRED;
        if (c.error == null && uidField != null && !c.s(uidField).isEmpty() && !c.s(uidField).equalsIgnoreCase(c.key.uid))
            c.error = SESSION_EXPIRED;
        return c;
    }

    Store.KeyEntry newKey(int bits, String stage, String uid, String tomcatCount) {
        KeyPair pair = server.keys.newPair(bits);
        Store.KeyEntry k = new Store.KeyEntry();
        k.pair = pair;
        k.pem = Keys.pem(pair.getPublic());
        k.jKey = Keys.sha256Hex(k.pem);
        k.stage = stage;
        k.uid = uid;
        k.tomcatCount = tomcatCount;
        store.putKey(k);
        return k;
    }

    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    // ---------------------------------------------------------------- login

    JsonObject initialKey() {
        String tc = store.nextTomcatCount();
        Store.KeyEntry k = newKey(INITIAL_BITS, "initial", null, tc);
        JsonObject o = ok();
        o.addProperty("publicKey", Keys.b64url(k.pem));
        o.addProperty("tomcatCount", tc);
        return o;
    }

    JsonObject preAuthKey(StandIn.Req req) {
        Store.KeyEntry s1 = store.keyByJKey(req.form.get("jKey"));
        if (s1 == null || !"initial".equals(s1.stage))
            return notOk("Invalid key");
        String clientPem = Keys.decrypt(req.form.getOrDefault("jData", ""), s1.pair.getPrivate());
        PublicKey client = clientPem == null ? null : Keys.publicFromPem(clientPem);
        if (client == null)
            return notOk("Invalid key");
        Store.KeyEntry s2 = newKey(PREAUTH_BITS, "preauth", sessionUid(req), s1.tomcatCount);
        JsonObject o = ok();
        o.addProperty("publicKey3", Keys.encrypt(s2.pem, client));
        return o;
    }

    JsonObject quickLogin(StandIn.Req req) {
        Call c = open(req, "preauth");
        if (c.error != null)
            return notOk(c.error);
        Store.User u = store.user(c.s("uid"));
        if (u == null)
            return notOk("Invalid User Id");
        String sid = sessionUid(req);
        if (!sid.isEmpty() && !sid.equalsIgnoreCase(u.uid))
            return notOk("Invalid session for this user");
        if (u.locked)
            return notOk("User Blocked. Please unblock your account");
        if (!u.pwd.equals(c.s("pwd"))) {
            u.failedLogins++;
            if (u.failedLogins >= 3) {
                u.locked = true;
                return notOk("User Blocked. Please unblock your account");
            }
            return notOk("Invalid password for login");
        }
        if (!Store.panOrDobMatches(u, c.s("panOrdob")))
            return notOk("Invalid PAN or Date of Birth");
        u.failedLogins = 0;
        Store.KeyEntry s3 = newKey(SESSION_BITS, "session", u.uid, c.key.tomcatCount);
        s3.loggedIn = true;
        String last = u.lastAccessTime.isEmpty() ? now() : u.lastAccessTime;
        u.lastAccessTime = now();
        if (!c.s("imei").isEmpty())
            u.imei = c.s("imei");
        JsonObject o = ok();
        o.addProperty("sUserToken", s3.pem);
        o.addProperty("lastAccessTime", last);
        o.addProperty("userSessionId", store.randomToken(16));
        o.addProperty("sPasswordReset", u.passwordReset);
        return o;
    }

    JsonObject defaultLogin(StandIn.Req req) {
        Call c = session(req, "uid");
        if (c.error != null)
            return notOk(c.error);
        Store.User u = store.user(c.key.uid);
        if (u == null)
            return notOk(SESSION_EXPIRED);
        if ("Y".equals(u.passwordReset))
            return notOk("Password expired. Please change your password");
        JsonObject cfg = store.usersConfig();
        JsonObject o = ok();
        o.addProperty("MaxMWCount", "10");
        o.addProperty("sAccountId", u.accountId);
        o.addProperty("accountName", u.name);
        o.addProperty("brkname", u.broker);
        o.addProperty("brnchid", u.branchId);
        JsonObject prods = cfg.getAsJsonObject("products");
        StringBuilder alias = new StringBuilder();
        java.util.Set<String> seen = new java.util.TreeSet<>();
        for (String seg : prods.keySet())
            for (String ex : prods.getAsJsonObject(seg).keySet())
                for (com.google.gson.JsonElement p : prods.getAsJsonObject(seg).getAsJsonArray(ex))
                    seen.add(p.getAsString());
        for (String p : seen)
            alias.append(alias.length() == 0 ? "" : "||").append(p).append(':').append(p);
        o.addProperty("s_prdt_ali", alias.toString());
        JsonArray links = new JsonArray();
        for (com.google.gson.JsonElement l : cfg.getAsJsonArray("weblinks")) {
            JsonObject w = new JsonObject();
            w.addProperty("url", server.base + l.getAsString());
            links.add(w);
        }
        o.addProperty("Weblink", links.toString());
        o.addProperty("userPrivileges", "TRADE");
        o.addProperty("ltwtEnable", u.lotWeight.isEmpty() ? "N" : "Y");
        o.addProperty("dmw", "N");
        o.addProperty("sTransFlg", "N");
        o.addProperty("YSXorderEntry", "N");
        o.addProperty("pwdSplChar", "!@#$%^&*");
        o.addProperty("email", u.email);
        o.addProperty("criteriaAttribute", "");
        JsonObject exch = new JsonObject();
        for (String seg : prods.keySet()) {
            JsonArray arr = new JsonArray();
            for (String ex : prods.getAsJsonObject(seg).keySet()) {
                JsonObject e = new JsonObject();
                e.addProperty("exch", ex);
                e.addProperty("product", prods.getAsJsonObject(seg).getAsJsonArray(ex).toString());
                arr.add(e);
            }
            exch.add(seg, arr);
        }
        o.addProperty("exchDeatil", exch.toString());
        o.add("exarr", cfg.getAsJsonArray("exchanges").deepCopy());
        o.add("prarr", new JsonArray());
        for (String p : seen)
            o.getAsJsonArray("prarr").add(p);
        o.add("orarr", cfg.getAsJsonArray("orderTypes").deepCopy());
        return o;
    }

    JsonObject changePwd(StandIn.Req req) {
        Call c = open(req, "session");
        if (c.error != null)
            return notOk(c.error);
        Store.User u = store.user(c.s("uid"));
        if (u == null || !u.uid.equalsIgnoreCase(c.key.uid))
            return notOk(SESSION_EXPIRED);
        String oldPwd = c.s("sOldPwd"), newPwd = c.s("sNewPwd");
        if (!u.pwd.equals(oldPwd))
            return notOk("Old password is incorrect");
        if (newPwd.length() < 6 || newPwd.length() > 12 || newPwd.contains(" "))
            return notOk("Password must be 6 to 12 characters without spaces");
        if (newPwd.equals(oldPwd))
            return notOk("New password must differ from the old password");
        u.pwd = newPwd;
        u.passwordReset = "N";
        JsonObject o = ok();
        o.addProperty("Result", "Password changed");
        return o;
    }

    /** ForgotPassword {uid,email,pan}, UnblockUser {uid,email,dobOrpan}, user/reset2fa {uid,email,pan}. */
    JsonObject helpAction(String ep, StandIn.Req req) {
        Call c = open(req, "preauth", "session");
        if (c.error != null)
            return notOk(c.error);
        Store.User u = store.user(c.s("uid"));
        if (u == null)
            return notOk("Invalid User Id");
        if (!u.email.equalsIgnoreCase(c.s("email").trim()))
            return notOk("Email id does not match our records");
        String id = ep.equals("UnblockUser") ? c.s("dobOrpan") : c.s("pan");
        if (!Store.panOrDobMatches(u, id))
            return notOk(ep.equals("UnblockUser") ? "PAN or Date of Birth does not match our records" : "PAN does not match our records");
        JsonObject o = ok();
        switch (ep) {
            case "ForgotPassword":
                // a new password is "mailed" to the user; tests read it from Store.user(uid).pwd
                u.pwd = "Rs" + store.randomToken(3) + "#";
                u.passwordReset = "Y";
                u.locked = false;
                u.failedLogins = 0;
                o.addProperty("Result", "ok");
                o.addProperty("Emsg", "A new password has been sent to " + u.email);
                break;
            case "UnblockUser":
                u.locked = false;
                u.failedLogins = 0;
                o.addProperty("Result", "User " + u.uid + " unblocked successfully");
                o.addProperty("Emsg", "");
                break;
            default:
                o.addProperty("Result", "ok");
                o.addProperty("Emsg", "2FA for " + u.uid + " has been reset. Set it again at your next login");
        }
        return o;
    }

    JsonObject logout(StandIn.Req req) {
        Call c = open(req, "session");
        if (c.error != null)
            return notOk(c.error);
        String uid = c.s("uid").isEmpty() ? c.key.uid : c.s("uid");
        store.endSessions(uid);
        JsonObject o = ok();
        o.addProperty("Result", "Logged out");
        return o;
    }

    JsonObject publishPushToken(StandIn.Req req) {
        Call c = session(req, "user");
        if (c.error != null)
            return notOk(c.error);
        Store.User u = store.user(c.key.uid);
        u.pushToken = c.s("registrationId");
        if (!c.s("imei").isEmpty())
            store.addDevice(u.uid, c.s("imei"));
        JsonObject o = ok();
        o.addProperty("Result", "registered");
        return o;
    }

    JsonObject setLotWeight(StandIn.Req req) {
        Call c = session(req, "uid");
        if (c.error != null)
            return notOk(c.error);
        String lw = c.s("sLotWt");
        for (String part : lw.split(",")) {
            String[] p = part.split("\\|");
            if (p.length != 2 || !(p[0].equals("MCX") || p[0].equals("NCDEX")) || !(p[1].equals("Lots") || p[1].equals("Qty")))
                return notOk("Invalid lot weight " + part);
        }
        store.user(c.key.uid).lotWeight = lw;
        JsonObject o = ok();
        o.addProperty("Result", "success");
        return o;
    }
}
