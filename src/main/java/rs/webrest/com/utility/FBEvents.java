/*
 * Sends custom analytics events through Crashlytics Answers for symbol searches, order entries,
 * screen views, scan screens, login time slots and per-client actions. Each public method first
 * checks isReleaseBuild, then builds one CustomEvent named by the matching private static field,
 * attaches string attributes and logs it with Answers.getInstance().logCustom. Three methods tag
 * the event with a user id: "GUEST" for user type "G", otherwise the stored login ID and account
 * name joined by a hyphen. Any exception while building or logging is caught and dropped, so
 * analytics never interrupts the caller.
 */
package rs.webrest.com.utility;

import android.app.Activity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Calendar;

import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

public class FBEvents {
    /**
     * Event names given to CustomEvent; each public method uses the field that shares its name.
     */
    private static String symbolSearch = "symbolSearch";
    private static String loginSlot = "loginSlot";
    private static String stratScans = "stratScans";
    private static String screenTrack = "screenTrack";
    private static String orderEntry = "orderEntry";
    private static String clientWiseActon = "clientWiseActon";

    /**
     * Logs one symbol lookup with the symbol's segment, exchange, instrument, trade symbol and
     * security ID plus the destination screen; the user id goes into the attribute named "type".
     */
    public static void symbolSearch(Activity context, GetSetSymbol symbol, String desScreen) {
        // isReleaseBuild returns true as written, so this guard never skips logging.
        if (!isReleaseBuild()) return;
        try {
            String userId = "GUEST";
            // For a logged-in user with stored ID "C01" and account name "ABC", userId becomes
            // "C01-ABC". A null StatVar.userType makes equals throw, and the catch below then
            // drops the whole event.
            if (!StatVar.userType.equals("G")) {
                String clientID = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);
                String clientName = StatMethod.getStrPref(context, StatVar.accountname_pref, StatVar.accountname_pref);
                userId = clientID + "-" + clientName;
            }
            CustomEvent event = new CustomEvent(symbolSearch)
                    .putCustomAttribute("seg", symbol.getSeg())
                    .putCustomAttribute("exch", symbol.getExch())
                    .putCustomAttribute("inst", symbol.getInst())
                    .putCustomAttribute("type", userId)
                    .putCustomAttribute("des_screen", desScreen)
                    .putCustomAttribute("symbol", symbol.getTradeSym())
                    .putCustomAttribute("secid", symbol.getSecID());
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
        }
    }

    /**
     * Expects at least 11 values in the order of the attributes below. With fewer, the missing
     * index throws ArrayIndexOutOfBoundsException, which the catch swallows, so no event is sent;
     * values past the eleventh are ignored.
     */
    public static void orderEntry(String... param) {
        if (!isReleaseBuild()) return;
        try {
            final CustomEvent eventOrderEntry = new CustomEvent(orderEntry)
                    .putCustomAttribute("id_name", param[0])
                    .putCustomAttribute("exch-seg", param[1])
                    .putCustomAttribute("tradesymbol", param[2])
                    .putCustomAttribute("price", param[3])
                    .putCustomAttribute("qty", param[4])
                    .putCustomAttribute("trig_prc", param[5])
                    .putCustomAttribute("dqty", param[6])
                    .putCustomAttribute("product", param[7])
                    .putCustomAttribute("order_type", param[8])
                    .putCustomAttribute("action", param[9])
                    .putCustomAttribute("amo", param[10]);
            Answers.getInstance().logCustom(eventOrderEntry);
        } catch (Exception e) {
        }
    }

    /**
     * The caller supplies both the attribute name and its value, so each screen can report under
     * its own key within the one screenTrack event.
     */
    public static void screenTrack(String key, String value) {
        if (!isReleaseBuild()) return;
        try {
            final CustomEvent eventScreenTrack = new CustomEvent(screenTrack)
                    .putCustomAttribute(key, value);
            Answers.getInstance().logCustom(eventScreenTrack);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same user-id rule as symbolSearch, recorded under id_name together with the screen
     * name.
     */
    public static void stratScans(Activity context, String screenName) {
        if (!isReleaseBuild()) return;
        try {
            String userId = "GUEST";
            if (!StatVar.userType.equals("G")) {
                String clientID = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);
                String clientName = StatMethod.getStrPref(context, StatVar.accountname_pref, StatVar.accountname_pref);
                userId = clientID + "-" + clientName;
            }
            final CustomEvent eventStartScans = new CustomEvent(stratScans)
                    .putCustomAttribute("id_name", userId)
                    .putCustomAttribute("screenName", screenName);
            Answers.getInstance().logCustom(eventStartScans);
        } catch (Exception e) {
        }
    }

    /**
     * Tags a login with the caller's id and the two-hour slot from getSlot; a login at 09:40 reads
     * hour 9 and records "08.00-10.00".
     */
    public static void loginSlot(String idName) {
        if (!isReleaseBuild()) return;
        try {
            String userSlot = getSlot();
            final CustomEvent slot2030 = new CustomEvent(loginSlot)
                    .putCustomAttribute("id_name", idName)
                    .putCustomAttribute("slot", userSlot);
            Answers.getInstance().logCustom(slot2030);
        } catch (Exception e) {
        }
    }

    /**
     * The caller's key becomes the attribute name and the user id its value, so one event name
     * carries many kinds of action.
     */
    public static void clientWiseActon(Activity context, String key) {
        if (!isReleaseBuild()) return;
        try {
            String userId = "GUEST";
            if (!StatVar.userType.equals("G")) {
                String clientID = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);
                String clientName = StatMethod.getStrPref(context, StatVar.accountname_pref, StatVar.accountname_pref);
                userId = clientID + "-" + clientName;
            }
            final CustomEvent event = new CustomEvent(clientWiseActon)
                    .putCustomAttribute(key, userId);
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
        }
    }

    /**
     * Puts the current local hour into a two-hour label ending at the following even hour. For
     * example, hours 13 and 14 both give "12.00-14.00". HOUR_OF_DAY runs 0 to 23, and hour 0
     * (midnight) gives "22.00-24.00" along with hour 23.
     */
    private static String getSlot() {
        // The switch covers all 24 hours, so this empty starting value is always replaced before
        // return.
        String slot = "";
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the slot reflects local
        // time.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        switch (currentHour) {
            case 1:
            case 2:
                slot = "00.00-02.00";
                break;
            case 3:
            case 4:
                slot = "02.00-04.00";
                break;
            case 5:
            case 6:
                slot = "04.00-06.00";
                break;
            case 7:
            case 8:
                slot = "06.00-08.00";
                break;
            case 9:
            case 10:
                slot = "08.00-10.00";
                break;
            case 11:
            case 12:
                slot = "10.00-12.00";
                break;
            case 13:
            case 14:
                slot = "12.00-14.00";
                break;
            case 15:
            case 16:
                slot = "14.00-16.00";
                break;
            case 17:
            case 18:
                slot = "16.00-18.00";
                break;
            case 19:
            case 20:
                slot = "18.00-20.00";
                break;
            case 21:
            case 22:
                slot = "20.00-22.00";
                break;
            case 23:
            case 0:
                slot = "22.00-24.00";
                break;
        }
        return slot;
    }

    /**
     * Returns true unconditionally, so every public method in this class sends its event.
     */
    private static boolean isReleaseBuild() {
        return true;
    }
}
