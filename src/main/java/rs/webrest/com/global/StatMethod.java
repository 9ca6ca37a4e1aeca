/*
 * Static helpers used across the app's screens: XML parsing, SharedPreferences and Gson-backed
 * storage, checks on price and quantity input, hashing and AES encryption, analytics and crash
 * logging, and builders for the request parameters of scrip lookups and live-feed subscriptions.
 * Each request builder puts a small JSON body through RequestHeader.createRequestHeader together
 * with a URL, and action() posts elements 0 and 1 of the returned array through
 * HttpFetch.postJsonUrl. action() links several of these parts: it shows a loading dialog, looks
 * up the symbol on a worker thread, then opens the trade, snap quote, add or chart flow. trade()
 * and snapQuote() record the symbol in the recent list through saveRecent. Mutable state sits in
 * static fields here and in StatVar, so overlapping action() calls share one loading dialog and
 * one pair of exchange symbols.
 */
package rs.webrest.com.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.spongycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import rs.normera.Base64Encoder;
import rs.webrest.ar.R;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.Action;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDash;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.screen.Chart;
import rs.webrest.com.screen.Login_New1;
import rs.webrest.com.screen.MainReportDetails;
import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.screen.NewsDetails;
import rs.webrest.com.screen.PlaceOrder;
import rs.webrest.com.screen.ReportDetails;
import rs.webrest.com.screen.SnapQuote;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

public class StatMethod {
    /**
     * Filled by action() when a Portfolio equity trade finds the scrip on both NSE and BSE. The
     * exchange-choice buttons read these fields when clicked, so a later action() call made before
     * the user picks replaces them.
     */
    private static GetSetSymbol nseObject, bseObject;
    /**
     * Request code that fetchSymDetailParams sends for a lookup by exchange, segment and scrip id.
     */
    static private int tokenLookup = 207;
    /**
     * Shared by action(), which keeps its loading dialog here, and by createShareAppDialog.
     * Whichever ran last owns the reference that later dismiss calls act on.
     */
    private static Dialog dialog;

    // getting DOM element
    public static Document getDomElement(String xml) {
        // Parses the whole string in memory. Parser setup errors, malformed XML and read errors
        // are each logged and give null, so callers must null-check before calling
        // getElementsByTagName.
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // External general and parameter entities are switched off so a DOCTYPE cannot pull in
            // outside files or URLs. A parser that lacks these features throws
            // ParserConfigurationException, which is ignored, and parsing then goes on with the
            // parser's defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // parser does not support these features
        }
        // Entity references stay as reference nodes instead of being replaced by their text, so
        // getElementValue, which reads only TEXT_NODE children, does not see text held inside
        // them.
        dbf.setExpandEntityReferences(false);
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // Reading characters from a StringReader means any encoding named in the XML prolog
            // does not change how the string is decoded.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.toString());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.toString());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.toString());
            return null;
        }
        return doc;

    }

    // getting value from the xml element
    public static String getValue(Element item, String str) {
        // Searches all descendants, not only direct children, and reads only the first match. item
        // must be non-null. An absent tag makes n.item(0) null, which getElementValue turns into
        // "".
        NodeList n = item.getElementsByTagName(str);
        return getElementValue(n.item(0));
    }

    /**
     * Returns the value of the first TEXT_NODE child and skips element and other non-text
     * children. It gives "" when the node is null, has no children or has no plain text child. For
     * <p>a<b/>c</p> it returns "a", and content that is only CDATA gives "" because CDATA is a
     * different node type.
     */
    public static String getElementValue(Node item) {
        String sElementValue = "";
        if (item != null) {
            if (item.hasChildNodes()) {
                Node child = item.getFirstChild();
                while (child != null) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        sElementValue = child.getNodeValue();
                        break;
                    }
                    child = child.getNextSibling();
                }
            }
        }
        return sElementValue;

    }
    /**
     * Shows a one-button dialog. Once it is dismissed, it writes "false" to the preference named
     * by StatVar.isSession (that string is both the file name and the key), clears
     * StatVar.userType and opens Login_New1 as a fresh task. context must be an Activity because
     * it is cast for the transition animation.
     */
    public static void sessionExpired(final Context context) {
        Dialog dialog = new StatUI(context).createOneBtnDialog(false, "Your session has been invalidated! Please login again");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                StatMethod.savePrefs(context, StatVar.isSession,StatVar.isSession, "false");
                StatVar.userType = "";
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so
                // Back cannot return to screens of the ended session.
                context.startActivity(new Intent(context, Login_New1.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        dialog.show();
    }
    /**
     * Any failure is swallowed, including a null current focus when no view has focus, so the call
     * does nothing in that case.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputManager == null) return;
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Every preference helper below goes through this method, so strPref names the preferences
     * file and key names the entry inside that file.
     */
    public static SharedPreferences getSharedPref(Context context, String strPref) {
        return context.getSharedPreferences(strPref, Context.MODE_MULTI_PROCESS);
    }

    public static boolean hasPrefKey(Context context, String strPref, String key) {
        SharedPreferences mySharedPreferences = getSharedPref(context, strPref);

        return mySharedPreferences.contains(key);
    }

    /**
     * Returns null when the key is missing, and callers that split or compare the value must
     * handle that.
     */
    public static String getStrPref(Context context, String strPref, String key) {
        SharedPreferences mySharedPreferences = getSharedPref(context, strPref);

        return mySharedPreferences.getString(key, null);
    }
    /**
     * Returns -1 when the key is missing, so a stored -1 cannot be told apart from an absent key.
     * hasPrefKey separates the two cases.
     */
    public static int getIntPref(Context context, String strPref, String key) {
        SharedPreferences mySharedPreferences = getSharedPref(context, strPref);
        return mySharedPreferences.getInt(key, -1);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike the apply() used by the
     * portfolio list savers further down.
     */
    public static void removePrefs(Context context, String strPref, String key) {
        SharedPreferences mySharedPreferences = getSharedPref(context, strPref);

        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.remove(key);
        myEditor.commit();
    }

    /*Saving String type items in shared Preferences*/
    public static void savePrefs(Context context, String strPref, String key1, String value1) {
        SharedPreferences mySharedPreferences = getSharedPref(context, strPref);

        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString(key1, value1);
        myEditor.commit();
    }

    public static void saveIntPrefs(Context context, String strPref, String key1, int value1) {
        SharedPreferences mySharedPreferences = getSharedPref(context, strPref);

        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putInt(key1, value1);
        myEditor.commit();
    }


    /**
     * Validates a price string against the segment's decimal limit and tick size. On the first
     * failure it shows a one-button dialog and returns false. A segment containing "CUR" allows
     * four decimals and every other segment allows two. isTrig only switches the tick message to
     * the trigger-price text. The string must parse as a double, otherwise parseDouble throws to
     * the caller.
     */
    public static boolean decimalCheck(Context context, String string, String seg, double tickSize, boolean isTrig) {
        String msgPrcTickMultiple = StatMsg.msgPrcTickMultiple;
        if (isTrig) {
            msgPrcTickMultiple = StatMsg.msgTrgPrcTickMultiple;
        }
        // With no dot, i becomes the last index, so substring(i + 1) is empty and the decimal
        // count is 0. For example, "125" counts 0 decimals and "10.125" counts 3.
        int i = string.indexOf(".");
        if (i == -1)
            i = string.length() - 1;

        if (seg.contains("CUR")) {
            int decimal = string.substring(i + 1).length();
            if (decimal > 4) {
                new StatUI(context).createOneBtnDialog(true, StatMsg.msgFourDeciCheck).show();
                return false;
            } else {
                // Floating-point modulo rarely lands exactly on 0: a valid multiple can leave a
                // tiny value or a value just under tickSize. Rounding to four places and accepting
                // either 0 or tickSize covers both cases. With a tick of 0.0025, "74.1250" passes,
                // while "74.1260" leaves 0.0010 and fails.
                double remainder = (Double.parseDouble(string) % tickSize) * 100 / 100;
                // Locale.US forces a dot as the decimal separator, so Double.valueOf can read the
                // formatted text back on devices whose locale writes a comma.
                DecimalFormat decimalFormat = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                double remainderNew = Double.valueOf(decimalFormat.format(remainder));
                if (remainderNew != tickSize && remainderNew != 0) {
                    String msg = msgPrcTickMultiple + tickSize;
                    new StatUI(context).createOneBtnDialog(true, msg).show();
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            int decimal = string.substring(i + 1).length();
            if (decimal > 2) {
                new StatUI(context).createOneBtnDialog(true, StatMsg.msgTwoDeciCheck).show();
                return false;
            } else {
                // Same check at two places. With a tick of 0.05, "10.07" leaves about 0.02, which
                // rounds to 0.02 and is rejected, while "10.05" rounds to 0.00 or 0.05 and passes.
                double remainder = (Double.parseDouble(string) % tickSize) * 100 / 100;
                DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                double remainderNew = Double.valueOf(decimalFormat.format(remainder));
                if (remainderNew != tickSize && remainderNew != 0) {
                    String msg = msgPrcTickMultiple + tickSize;
                    new StatUI(context).createOneBtnDialog(true, msg).show();
                    return false;
                } else {
                    return true;
                }
            }
        }


    }

    //This will return true if quantity is blank, zero, null or not a number.
    public static boolean isZeroBlankNull(String qty) {
        // Examples: null, "", "." and "abc" give true (the last through the NumberFormatException
        // catch), "0.00" gives true, and "5" and "-1" give false.
        if (qty != null && !qty.equals("") && !qty.equals(".")) {
            try {
                if (Double.parseDouble(qty) == 0)
                    return true;
                else
                    return false;
            } catch (Exception e) {
                return true;
            }
        } else
            return true;
    }

    // capitalises the first letter of each word and lowercases the rest
    public static String toTitleCase(String str) {
        // Splits on single spaces only. Runs of spaces produce empty words that are skipped, so
        // "hELLO   wORLD" becomes "Hello World". Tabs and other whitespace stay inside words. Null
        // and "" come back unchanged, and a string of only spaces becomes "".
        if (str != null && !str.isEmpty()) {
            String[] words = str.trim().split(" ");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                if (words[i].equals("")) continue;
                sb.append(words[i].substring(0, 1).toUpperCase() + words[i].substring(1).toLowerCase());
                sb.append(" ");
            }
            str = sb.toString().trim();
            return str;
        } else
            return str;
    }

    /**
     * Reads the text of the child errV inside the first element named tag. A missing tag leaves
     * the element null, so getValue throws. That error and any other are logged and give "", as
     * does an element with no text.
     */
    public static String readErrMsg(Document document, String tag, String errV) {
        String errMsg = "";
        try {
            Element nseElement = (Element) document.getElementsByTagName(tag).item(0);
            errMsg = StatMethod.getValue(nseElement, errV);
            errMsg = errMsg.trim();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        return errMsg;
    }


    // trims and URL-encodes the string
    public static String UTF_8(String string) {
        // Trims, then form-encodes as UTF-8, so spaces become "+" and reserved characters become
        // %XX escapes; " a&b " gives "a%26b". A null argument throws inside the try, is logged,
        // and null is returned.
        try {
            string = string.trim();
            string = URLEncoder.encode(string, "UTF-8");
        } catch (Exception e) {
            Log.e("UTF_8", e.toString());
        }

        return string;
    }
    // trims and URL-decodes the string
    public static String decodeUTF_8(String string) {
        // Trims, then decodes "+" to a space and %XX escapes as UTF-8. A malformed escape such as
        // a lone "%" throws IllegalArgumentException, which is logged, and the trimmed input is
        // returned.
        try {
            string = string.trim();
            string = URLDecoder.decode(string, "UTF-8");
        } catch (Exception e) {
            Log.e("UTF_8", e.toString());
        }

        return string;
    }


    /**
     * Returns false and starts the re-login dialog when the response text contains "Invalid
     * Token", and returns true otherwise. Unlike sessionExpired, it leaves the session preference
     * and StatVar.userType as they are. context must be an Activity and respString must be
     * non-null.
     */
    public static boolean authCheck(final Context context, String respString) {
        if (respString.contains("Invalid Token")) {
            Dialog dialog = new StatUI(context).createOneBtnDialog(false, "Your session has been invalidated! Please login again");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    context.startActivity(new Intent(context, Login_New1.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
            dialog.show();
            return false;
        }
        return true;

    }

    /**
     * Returning false from onCreateActionMode stops the text-selection action mode from starting,
     * so no cut, copy or paste menu appears. With long click also turned off, the field offers no
     * selection menu at all.
     */
    public static void disableCopyPasteET(EditText edittext) {
        edittext.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        edittext.setLongClickable(false);
    }

    /**
     * Same as disableCopyPasteET, applied to an AutoCompleteTextView.
     */
    public static void disableCopyPasteACTV(AutoCompleteTextView edittext) {
        edittext.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        edittext.setLongClickable(false);
    }

    /**
     * requestFocus runs first because showSoftInput acts on the focused view. SHOW_IMPLICIT lets
     * the system decline to show the keyboard, and any exception is swallowed.
     */
    public static void showKeyboard(AutoCompleteTextView actv, Activity activity) {
        try {
            actv.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(actv, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the Settings.Secure.ANDROID_ID string for this device and user.
     */
    public static String getIMEIno(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * Drops a single trailing "+": model "ABC+" gives "ABC", and "ABC++" gives "ABC+".
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model.endsWith("+")) {
            return Build.MODEL.substring(0, Build.MODEL.length() - 1);
        }
        return model;
    }

    public static String getBuild() {
        String build = Build.VERSION.RELEASE;
        return build;

    }

    /**
     * The returned text comes from the R.string.ana_version_ar resource. The package lookup only
     * decides whether "" is returned instead, which happens when the package cannot be found.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String packageName = info.packageName;
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            return context.getString(R.string.ana_version_ar);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Creates the tracker on first use and caches it in StatVar.anaTracker for every later call.
     * The activity's Application must be MyApplication; otherwise the cast fails and the error is
     * only logged.
     */
    public static void sendScreenName(final Activity activity, String name) { //send screen name to Google Analytics
        try {
            if (StatVar.anaTracker == null) {
                StatVar.anaTracker = ((MyApplication) activity.getApplication()).getDefaultTracker();
            }
            StatVar.anaTracker.setScreenName(name);
            StatVar.anaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Log.e("sendScreenName", e.toString());
        }
    }

    /**
     * Uses the same lazily created tracker as sendScreenName. category and action go into one
     * event hit with no label or value.
     */
    public static void sendEvent(final Activity activity, String category, String action) { //send event to Google Analytics
        try {
            if (StatVar.anaTracker == null) {
                StatVar.anaTracker = ((MyApplication) activity.getApplication()).getDefaultTracker();
            }
            StatVar.anaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        } catch (Exception e) {
            Log.e("sendEvent", e.toString());
        }
    }


    /**
     * URL_SAFE writes '-' and '_' in place of '+' and '/'.
     */
    private static String encodeBase64URLSafeString(byte[] binaryData) {
        return Base64.encodeToString(binaryData, Base64.URL_SAFE);
    }

    /**
     * Decodes URL-safe Base64 bytes. Malformed input throws IllegalArgumentException to the
     * caller.
     */
    private static byte[] decodeBase64URLSafeString(byte[] binaryData) {
        return Base64.decode(binaryData, Base64.URL_SAFE);
    }


    /**
     * Applies SHA-256 1000 times, each round hashing the previous 32-byte digest, and returns 64
     * lowercase hex characters. It returns "" if the digest is unavailable. password.getBytes()
     * uses the platform default charset.
     */
    public static String encodeSHA2561000(String password) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashInBytes = password.getBytes();

            int iterations = 1000;
            // digest() also resets the MessageDigest, so one instance serves every round without
            // carrying state from the previous one.
            for (int i = 0; i < iterations; i++) {
                hashInBytes = digest.digest(hashInBytes);
            }

            hash = Hex.toHexString(hashInBytes);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return hash;
    }

    /**
     * A single SHA-256 over the default-charset bytes, returned as 64 hex characters. A null
     * password throws inside the try, is logged, and "" is returned.
     */
    public static String encodeSHA256(String password) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashInBytes = digest.digest(password.getBytes());
            hash = Hex.toHexString(hashInBytes);

        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return hash;
    }


    /**
     * Wraps the bytes as an AES key without checking their length. An empty or null array throws
     * here, which is logged, and null is returned. A length other than 16, 24 or 32 bytes is only
     * rejected later, when a Cipher is initialised with the key.
     */
    public static SecretKey getAESKey(byte[] data) {
        SecretKeySpec skeySpec = null;

        try {
            skeySpec = new SecretKeySpec(data, 0, data.length, "AES");
        } catch (Exception e) {
            sendCrashlytics(e);
        }

        return skeySpec;
    }

    /**
     * Returns null for "" and for any failure. Otherwise it returns Base64 with DEFAULT flags,
     * which inserts line breaks, of AES-CBC ciphertext made with the key and IV below.
     */
    public static String encryptStringAES(String value) {

        String encryptVal = null;
        try {
            String IV = "OTU5NTk1OTU5NTk1";
            // A null value throws at this point and ends in the catch, so it also yields null.
            if (value.equals("")) {
                return null;
            }

            // The space padding runs before the cipher's own PKCS5 padding, so the plaintext
            // carries trailing spaces that whoever decrypts it must strip. For example, a
            // 16-character ASCII input gains 16 spaces and encrypts to 48 bytes.
            value = padString(value);
            String EncKey = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";
            byte[] raw = EncKey.getBytes();

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            // IV.getBytes() uses the default charset. CBC needs exactly 16 IV bytes, and this
            // string supplies 16 ASCII characters.
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(value
                    .getBytes("UTF8"));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptVal;
    }

    /**
     * Appends 16 - length % 16 spaces, a count that is never 0: length 5 gains 11 to reach 16, and
     * length 16 gains a full 16 to reach 32. The count is in chars, so multibyte UTF-8 characters
     * can leave the byte length off a block boundary.
     */
    private static String padString(String source) {
        int paddingChar = 16 - source.length() % 16;
        for (int i = 0; i < paddingChar; i++)
            source += " ";
        return source;
    }

    /**
     * Any exception from the encoder is printed and null is returned.
     */
    public static String getBase64FromStr(byte[] encrpted) {
        try {
            return Base64Encoder.getInstance().encode(encrpted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    //	adds favourites to app var map
    public static void saveFavourites(Context context, GetSetSymbol symObj, AppVar appVar, AppVarHandler appVarHandler) {
        // Works on a copy of favMap, swaps the copy in only after the add, then writes the whole
        // AppVar to StatVar.fileName. A symbol already present, matched by getTradeSym(), returns
        // silently before the limit check, so re-adding one at the limit shows no toast. The
        // thirty-first new symbol gets the limit toast instead.
        try {

            boolean limit = false;
            if (appVar.favMap == null) {
                // StatVar.recentSize here is only the initial capacity; the cap is the 30 checked
                // below.
                appVar.favMap = new LinkedHashMap<>(StatVar.recentSize);
            }
            limit = appVar.favMap.size() >= 30;

            // LinkedHashMap keeps insertion order, so favourites are listed oldest first and a new
            // one lands last.
            LinkedHashMap<String, GetSetSymbol> tempMap = new LinkedHashMap<>(appVar.favMap.size());
            tempMap.putAll(appVar.favMap);

            if (tempMap.containsKey(symObj.getTradeSym()))
                return;
            else if (limit) {
                new StatUI(context).showToast("Only 30 stocks can be added to favourites.",
                        Gravity.CENTER, 0, 0);
                return;
            }

            tempMap.put(symObj.getTradeSym(), symObj);
            appVar.favMap = tempMap;
            appVarHandler.writeObject(StatVar.fileName, appVar);

            String msg = symObj.getSymShort() + " added successfully in Favourites !";
            new StatUI(context).showToast(msg, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }

    //	removes favourites from app var map
    public static void removeFavourites(Context context, GetSetSymbol symObj, AppVar appVar, AppVarHandler appVarHandler) {
        try {

            // Unlike saveFavourites, this edits favMap in place, since tempMap is the same map.
            // The toast appears even when the symbol was not in the map. A null favMap throws, the
            // error is logged to Crashlytics, and nothing is written.
            LinkedHashMap<String, GetSetSymbol> tempMap = appVar.favMap;
            tempMap.remove(symObj.getTradeSym());
            appVar.favMap = tempMap;
            appVarHandler.writeObject(StatVar.fileName, appVar);

            String msg = symObj.getSymShort() + " removed from Favourites !!";
            new StatUI(context).showToast(msg, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            sendCrashlytics(e);
        }
    }

    /**
     * Looks up a scrip and opens the flow named by type for it: "trade", "snapQuote", "add" or
     * "chart", matched case-insensitively. A guest (userType "G") asking to trade or add gets the
     * guest login dialog instead, before any dialog or network work. The lookup runs on a new
     * thread. An empty result or any exception there closes the loading dialog and shows the
     * standard error on the UI thread.
     */
    public static void action(final int exchID, final int segID, final String secID, final String type, final Activity activity, final String source) {
        if (activity == null) {
            return;
        }
        try {
            String userType = StatVar.userType;
            if ((type.equalsIgnoreCase("trade") || type.equalsIgnoreCase("add")) && userType.equals("G")) {
                new StatUI(activity).showGuestLoginDialog();
                return;
            }

            // Kept in the static dialog field so the callbacks below can dismiss it. If
            // createLoadingDialog returns null, the whole action stops here.
            dialog = new StatUI(activity).createLoadingDialog(activity.getString(R.string.stdLoad),"");
            if (dialog == null)
                return;

            dialog.setCancelable(true);
            dialog.show();

            // Closes the loading dialog and shows the standard error; run on the UI thread.
            final Runnable showError = new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                        new StatUI(activity).createOneBtnDialog(true, activity.getString(R.string.stdErrMsg)).show();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            };

            new Thread(() -> {
                try {
                    String[] paramArr;
                    // For NCDEX, a numeric secID is sent as a scrip id with request 207. Anything
                    // parseInt rejects is sent as a one-item ScripIdISIN list through
                    // fetchSymDetailParamNcdex, which uses request 217.
                    if (exchID == ESI_Master.iNCDEX) {
                        try {
                            Integer.parseInt(secID); // to check whether numeric or not
                            paramArr = fetchSymDetailParams(exchID, segID, secID); //passing NCDEX segment as Segid in request
                        } catch (Exception e) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(secID);
                            paramArr = StatMethod.fetchSymDetailParamNcdex(jsonArray);
                        }
                    } else if (source.equalsIgnoreCase("Portfolio") && StatVar.seg.equalsIgnoreCase("equity")) {
                        // For a Portfolio equity lookup, a set StatVar.ISIN is sent with request
                        // 215. An empty ISIN, and every case not covered above, uses the plain 207
                        // lookup.
                        if (StatVar.ISIN.equals(""))
                            paramArr = StatMethod.fetchSymDetailParams(exchID, segID, secID);
                        else {
                            JSONArray jArrr = new JSONArray();
                            jArrr.put(StatVar.ISIN);

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("Exch", 1);
                                jsonObject.put("Seg", 1);
                                jsonObject.put("ScripIdISIN", jArrr);
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }
                            // The request 215 body is {"Exch":1,"Seg":1,"ScripIdISIN":[ISIN]},
                            // posted to the scrip-data URL.
                            paramArr = new RequestHeader().createRequestHeader(215, jsonObject.toString(), Url.getScripData());
                        }
                    } else {
                        paramArr = StatMethod.fetchSymDetailParams(exchID, segID, secID);
                    }

                    // Blocking network call, made here because this is the worker thread.
                    // JsonReader.srchSymbol parses the response into symbols.
                    String str = new HttpFetch().postJsonUrl(paramArr[0], paramArr[1]);
                    ArrayList<GetSetSymbol> searchList = new JsonReader().srchSymbol(str);

                    // A null or empty list means no match; showError then closes the loading
                    // dialog and shows the error on the UI thread.
                    if (searchList == null || searchList.size() == 0) {
                        activity.runOnUiThread(showError);
                    } else {

                        // Analytics fire once per action, only after a successful lookup and
                        // before any screen opens.
                        FBEvents.screenTrack(type, source);
                        FBEvents.clientWiseActon(activity, type);

                        // Reset on every successful lookup. searchList.get(0) is the symbol used
                        // by every branch except the two-exchange choice.
                        nseObject = new GetSetSymbol();
                        bseObject = new GetSetSymbol();
                        GetSetSymbol symObj = searchList.get(0);

                        if (type.equalsIgnoreCase("trade")) {

                            // Portfolio equity holdings can come back for both exchanges. The loop
                            // keeps the last NSE match and the last BSE match, and the loading
                            // dialog is closed before any choice is shown.
                            if (source.equalsIgnoreCase("Portfolio") && StatVar.seg.equalsIgnoreCase("equity")) {
                                boolean nse = false, bse = false;
                                dialog.dismiss();
                                for (int i = 0; i < searchList.size(); i++) {
                                    String exch = searchList.get(i).getExch();
                                    if (exch.equalsIgnoreCase("nse")) {
                                        nseObject = searchList.get(i);
                                        nse = true;
                                    } else if (exch.equalsIgnoreCase("bse")) {
                                        bseObject = searchList.get(i);
                                        bse = true;
                                    }
                                }
                                // listed on both exchanges: let the user choose one
                                if (nse && bse) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // BSE is the positive button and NSE the negative one.
                                            // Each handler reads the static field at click time
                                            // and opens PlaceOrder through trade(), which also
                                            // records the symbol in the recent list.
                                            AlertDialog.Builder alertDialog = new StatUI(activity).createTwoBtnDialog(true, "Select Exchange", "BSE", "NSE");
                                            alertDialog.setPositiveButton("BSE", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (bseObject == null) {
                                                        new StatUI(activity).createOneBtnDialog(true, activity.getString(R.string.stdErrMsg)).show();
                                                        return;
                                                    }
                                                    Intent tradeIntent = trade(activity, bseObject);
                                                    activity.startActivity(tradeIntent);
                                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                }
                                            });

                                            alertDialog.setNegativeButton("NSE", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (nseObject == null) {
                                                        new StatUI(activity).createOneBtnDialog(true, activity.getString(R.string.stdErrMsg)).show();
                                                        return;
                                                    }
                                                    Intent tradeIntent = trade(activity, nseObject);
                                                    activity.startActivity(tradeIntent);
                                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                }
                                            });
                                            Dialog nseCurrencyDialog = alertDialog.create();
                                            alertDialog.setCancelable(true);
                                            nseCurrencyDialog.show();
                                        }
                                    });
                                } else {
                                    // Only one exchange matched by name, or neither did: the first
                                    // search result is traded.
                                    Intent tradeIntent = trade(activity, symObj);
                                    dialog.dismiss();
                                    activity.startActivity(tradeIntent);
                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            } else {
                                Intent tradeIntent = trade(activity, symObj);
                                dialog.dismiss();
                                activity.startActivity(tradeIntent);
                                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            return;
                        } else if (type.equalsIgnoreCase("snapQuote")) {
                            // snapQuote() stores the symbol in MyApplication and in the recent
                            // list, as trade() does.
                            Intent tradeIntent = snapQuote(activity, symObj);
                            dialog.dismiss();
                            activity.startActivity(tradeIntent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            return;
                        } else if (type.equalsIgnoreCase("add")) {
                            // The add flow is handed to Action.action on the UI thread, with the
                            // original ids rather than the looked-up symbol.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    new Action().action(exchID, segID, secID, type, activity);
                                }
                            });
                        } else if (type.equalsIgnoreCase("chart")) {
                            // Chart reads its symbol from MyApplication, so setGetSetSymbol must
                            // run before startActivity. Unlike trade and snapQuote, chart leaves
                            // the recent list unchanged.
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Chart.class);
                            if (symObj != null)
                                ((MyApplication) activity.getApplicationContext()).setGetSetSymbol(symObj);

                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                } catch (Exception e) {
                    // Any failure on the worker thread, including a short paramArr or a parse
                    // error, is logged and reported through showError.
                    Crashlytics.logException(e);
                    activity.runOnUiThread(showError);
                }
            }).start();
        } catch (Exception e) {
            // Only failures before the worker thread starts land here.
            Crashlytics.logException(e);
        }
    }

    /**
     * NCDEX lookup by non-numeric identifiers, sent as request 217 under ScripIdISIN with the
     * NCDEX exchange and segment codes from ESI_Master.
     */
    private static String[] fetchSymDetailParamNcdex(JSONArray jArr) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", ESI_Master.iNCDEX);
            jsonObject.put("Seg", ESI_Master.iNCDEX_M);
            jsonObject.put("ScripIdISIN", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(217, jsonObject.toString(), Url.getScripData());
    }

    private static void showMyDialog(String msg, Activity activity) {
        new StatUI(activity).createOneBtnDialog(true, msg).show();

    }

    /**
     * Builds, shows and returns a full-width, centred dialog from the comming_soon layout; Back or
     * a touch outside closes it. It overwrites the static dialog field that action() uses for its
     * loading dialog.
     */
    private static Dialog createShareAppDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(rs.webrest.ar.R.layout.comming_soon);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(rs.webrest.ar.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the PlaceOrder intent. The symbol goes to MyApplication, not into the intent, and
     * setGetSetSymbol must run before saveRecent because saveRecent reads the symbol back from
     * MyApplication. With a null symObj, saveRecent records whichever symbol MyApplication already
     * held. Reading and writing AppVar happens on the calling thread.
     */
    public static Intent trade(Context context, GetSetSymbol symObj) {
        Intent intent = new Intent(context, PlaceOrder.class);
        intent.setAction("trade");
        if (symObj != null)
            ((MyApplication) context.getApplicationContext()).setGetSetSymbol(symObj);

        //save in recent
        AppVarHandler appVarHandler = new AppVarHandler(context);
        AppVar appVar = appVarHandler.readObject(StatVar.fileName);
        saveRecent(context, appVar, appVarHandler);

        return intent;
    }

    /**
     * Same as trade(), but for SnapQuote, including the recent-list update.
     */
    public static Intent snapQuote(Context context, GetSetSymbol symObj) {
        Intent intent = new Intent(context, SnapQuote.class);
        intent.setAction("snapQuote");
        if (symObj != null)
            ((MyApplication) context.getApplicationContext()).setGetSetSymbol(symObj);

        AppVarHandler appVarHandler = new AppVarHandler(context);
        AppVar appVar = appVarHandler.readObject(StatVar.fileName);
        saveRecent(context, appVar, appVarHandler);
        return intent;
    }

    /**
     * Adds MyApplication's current symbol to recentMap, keyed by getKey() (favourites use
     * getTradeSym()), and writes AppVar back to StatVar.fileName. A key already present returns at
     * once, so the entry keeps its old place in insertion order and nothing is written. Errors
     * such as a null symbol or null appVar are logged, and appVar is returned as passed.
     */
    public static AppVar saveRecent(Context context, AppVar appVar, AppVarHandler appVarHandler) {
        try {
            GetSetSymbol symObj = ((MyApplication) context.getApplicationContext()).getGetSetSymbol();
            LinkedHashMap<String, GetSetSymbol> tempMap = appVar.recentMap;
            if (tempMap == null)
                tempMap = new LinkedHashMap<>(StatVar.recentSize);
            else if (tempMap.containsKey(symObj.getKey()))
                return appVar;

            tempMap.put(symObj.getKey(), symObj);
            appVar.recentMap = tempMap;
            appVarHandler.writeObject(StatVar.fileName, appVar);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return appVar;
    }


    /**
     * Sends the body {"Exch":exchId,"ScripId":secId,"Segment":segId} with request code tokenLookup
     * to the scrip-data URL. The segment key here is "Segment", while the other builders use
     * "Seg".
     */
    public static String[] fetchSymDetailParams(int exchId, int segId, String secId) {

        int reqCode = tokenLookup;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchId);
            jsonObject.put("ScripId", secId);
            jsonObject.put("Segment", segId);
        } catch (Exception e) {
        }
        return new RequestHeader().createRequestHeader(reqCode, jsonObject.toString(), Url.getScripData());
    }

    /**
     * Live-feed subscription for a list of scrip ids under request StatVar.tlReqCode. Every list
     * builder below sends the same body shape, with SecIdxCode fixed at -1, and differs only in
     * request code and URL.
     */
    public static String[] fetchTlParams(int exchID, int exSeg, JSONArray jArr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", -1);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(StatVar.tlReqCode, jsonObject.toString(), Url.getLiveFeed());
    }

    /**
     * Same body as fetchTlParams, but with request 146 to the getLiveProtBroacCast URL.
     */
    public static String[] fetchTlParamsTouch(int exchID, int exSeg, JSONArray jArr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", -1);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(146, jsonObject.toString(), Url.getLiveProtBroacCast());
    }

    /**
     * Same body, with request 150 to the live-feed URL.
     */
    public static String[] fetchTlParamsStr(int exchID, int exSeg, JSONArray jArr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", -1);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(150, jsonObject.toString(), Url.getLiveFeed());
    }


    /**
     * Selects scrips by index code: SecIdxCode carries secIndxCode, and ScripIdLst is an empty
     * string rather than an array, under StatVar.scripReqCode.
     */
    public static String[] fetchScriptParams(int exchID, int exSeg, long secIndxCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", secIndxCode);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", "");
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(StatVar.scripReqCode, jsonObject.toString(), Url.getLiveFeed());
    }

    /**
     * Same body, with request StatVar.tlMbpReqCode to the live-feed URL.
     */
    public static String[] fetchTlMbpParams(int exchID, int exSeg, JSONArray jArr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", -1);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(StatVar.tlMbpReqCode, jsonObject.toString(), Url.getLiveFeed());
    }

    /**
     * Same request code and URL as fetchTlParams, so both produce identical parameters for the
     * same input.
     */
    public static String[] fetchMiniTlParams(int exchID, int exSeg, JSONArray jArr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", -1);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(StatVar.tlReqCode, jsonObject.toString(), Url.getLiveFeed());
    }

    /**
     * Same body, with request 151 to the live-feed URL.
     */
    public static String[] fetchTlLargeStr(int exchID, int exSeg, JSONArray jArr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", -1);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(151, jsonObject.toString(), Url.getLiveFeed());
    }

    /**
     * Same body, with request 152 to the live-feed URL.
     */
    public static String[] fetchMiniTlParamsStr(int exchID, int exSeg, JSONArray jArr) {
        int reqCode = 152;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Exch", exchID);
            jsonObject.put("SecIdxCode", -1);
            jsonObject.put("Seg", exSeg);
            jsonObject.put("ScripIdLst", jArr);
        } catch (Exception e) {
            sendCrashlytics(e);
        }
        return new RequestHeader().createRequestHeader(reqCode, jsonObject.toString(), Url.getLiveFeed());
    }


    /**
     * Reads a comma-separated id list from the preference named by StatVar.iArray_Pref (used as
     * both file and key) and subscribes the hub to each id; for example, "1,2,3" gives three ids.
     * The preference must exist, since getStrPref returns null for a missing key.
     */
    public static void addIndex(Context context) {
        String iArrayStr = getStrPref(context, StatVar.iArray_Pref, StatVar.iArray_Pref);
        String[] iArray;
        iArray = iArrayStr.split(",");
        StatVar.hubConn.addIndex(iArray);

    }

    /**
     * Unsubscribes the same stored list that addIndex subscribes.
     */
    public static void delIndex(Context context) {
        String iArrayStr = getStrPref(context, StatVar.iArray_Pref, StatVar.iArray_Pref);
        String[] iArray;
        iArray = iArrayStr.split(",");
        StatVar.hubConn.delIndex(iArray);
    }


    /**
     * Drops only the index panel's own subscription (Nifty 50, Nifty Bank, USDINR, Sensex, the ids
     * IndicesMain asks for) and leaves the hub's index flag and the other indexes on.
     */
    public static void delCurrIndex() {
        String[] iArray = {"" + StatVar.nifty, "" + StatVar.bnifty, "" + StatVar.usdinr, "" + StatVar.sensex};
        StatVar.hubConn.delIndex(iArray);
    }

    /**
     * A new formatter each call, as DecimalFormat is not thread safe: four decimals for the
     * currency segment, else two (the patterns of StatVar.CURRANCY_FORMATTER and EQUITY_FORMATTER).
     */
    public static DecimalFormat decimalFormat(boolean isCurrency) {
        return new DecimalFormat(isCurrency ? "#0.0000" : "#0.00");
    }

    public static DecimalFormat decimalFormat(String pattern) {
        return new DecimalFormat(pattern);
    }


    /**
     * Accepts only a top-level JSON object: "{}" gives true, while "[1]" or "abc" gives false.
     * Invalid or null input is logged and gives false. Only the first value is read, so text after
     * a complete object is not checked.
     */
    public static boolean instanceOfJsonObject(String str) {
        try {
            Object json = new JSONTokener(str).nextValue();
            if (json instanceof JSONObject)
                return true;
            else
                return false;
        } catch (Exception e) {
            Log.e("instanceOfJsonObject", e.toString());
            return false;
        }

    }

    /**
     * Shows msg in a dialog with no title and no dimming, pinned to the top of the screen and
     * pushed down by the current height of the activity's tvTitleMH view, so it sits just under
     * that title. The activity's layout must contain tvTitleMH, or getHeight() throws. Before
     * layout, that height is 0.
     */
    public static void showHelp(Activity activity, String msg) {

        if (activity == null)
            return;

        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(R.layout.dialog_help_new);

        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int height = activity.findViewById(R.id.tvTitleMH).getHeight();

        lp.gravity = Gravity.TOP;
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full brightness.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.y = height;
        dialogWindow.setAttributes(lp);

        TextView tvHelp = (TextView) dialog.findViewById(R.id.tvInfoDHN);
        tvHelp.setText(msg);
        dialog.show();
    }
    /**
     * Same as showHelp except for CENTER gravity, where y moves the dialog down from the centre by
     * the title height instead of down from the top edge.
     */
    public static void showHelp1(Activity activity, String msg) {

        if (activity == null)
            return;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(R.layout.dialog_help_new);

        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int height = activity.findViewById(R.id.tvTitleMH).getHeight();

        lp.gravity = Gravity.CENTER;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.y = height;
        dialogWindow.setAttributes(lp);

        TextView tvHelp = (TextView) dialog.findViewById(R.id.tvInfoDHN);
        tvHelp.setText(msg);
        dialog.show();
    }
    public static void fbReport(Exception e) {
        // Sends the exception to Firebase Crash Reporting as a non-fatal report.
        FirebaseCrash.report(e);
    }

    /**
     * Used by most catch blocks in this class. A failure inside the reporter is logged rather than
     * thrown, so a catch block that calls this method does not throw in turn.
     */
    public static void sendCrashlytics(Exception e) {
        try {
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Log.e("sendCrashlytics", ex.toString());
        }
    }

    /**
     * Registers a receiver for the app's own broadcasts. RECEIVER_NOT_EXPORTED exists from API 33,
     * so older versions use the two-argument overload.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void fbLog(String log) {
        // Adds a line to the log attached to later Firebase crash reports.
        FirebaseCrash.log(log);
    }

    /**
     * For trade
     * @param key recommendation text, e.g. "buy above" or "sell below"
     * @return buy/sell
     */
    public static String isBuySellR( String key){
        // Lower-cased and trimmed first, so " Sell Below " matches "sell below". key must be
        // non-null.
        key = key.toLowerCase().trim();

        int x = -1;
        switch (key) {
            case "sell":
                x = 0;
                break;
            case "reduce":
                x = 1;
                break;
            case "stbt":
                x = 2;
                break;
            case "sell below":
                x = 3;
                break;
            case "buy":
                x = 4;
                break;
            case "btst":
                x = 5;
                break;
            case "accumulate":
                x = 6;
                break;
            case "hold":
                x = 7;
                break;
            case "buy above":
                x = 8;
                break;
        }
        // Only sell, reduce, stbt and sell below (codes 0 to 3) map to "sell". Hold, accumulate
        // and any text not listed, which leaves x at -1, map to "buy".
        return (x==0||x==1||x==2|| x==3)?"sell":"buy";
    }

//=========================================== Portfolio save list start-=======================================================

    public static void savePortEquityList(Context context, ArrayList<GetSetPortfolio> list, String key) {
        // Stores the list as one Gson JSON string in the default shared preferences, a different
        // file from the one the getSharedPref helpers use. apply() writes to disk asynchronously,
        // yet a get in the same process sees the new value at once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved, since Gson turns null JSON into null. The
     * TypeToken keeps the element type; without it Gson would build plain maps.
     */
    public static ArrayList<GetSetPortfolio> getPortEquityList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<GetSetPortfolio>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same storage scheme as savePortEquityList, for GetSetPortDeri items.
     */
    public static void savePortDeriList(Context context, List<GetSetPortDeri> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Same reading scheme as getPortEquityList, giving null for an unsaved key.
     */
    public static ArrayList<GetSetPortDeri> getPortDeriList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<GetSetPortDeri>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same storage scheme, for GetSetPortComm items.
     */
    public static void savePortCommList(Context context, List<GetSetPortComm> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Same reading scheme, giving null for an unsaved key.
     */
    public static ArrayList<GetSetPortComm> getPortCommList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<GetSetPortComm>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same storage scheme, for GetSetPortCurr items.
     */
    public static void savePortCurrList(Context context, List<GetSetPortCurr> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Same reading scheme, giving null for an unsaved key.
     */
    public static ArrayList<GetSetPortCurr> getPortCurrList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<GetSetPortCurr>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same storage scheme, for GetSetPortDash items.
     */
    public static void savePortDashList(Context context, List<GetSetPortDash> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Same reading scheme, giving null for an unsaved key.
     */
    public static ArrayList<GetSetPortDash> getPortDashList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<GetSetPortDash>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

//======================================== Portfolio save list end-=================================================
    public static int getTheme(NewsDetails nd) {
        // Returns 0 for any argument; the parameter is not read.
        int themeId =0;
        return themeId;
    }
    public static int getReportTheme(ReportDetails nd) {
        // Returns 0 for any argument; the parameter is not read.
        int themeId =0;
        return themeId;
    }
    public static int getMainReportTheme(MainReportDetails nd) {
        // Returns 0 for any argument; the parameter is not read.
        int themeId =0;
        return themeId;
    }
}
