/*
 * Holds app-wide state as static fields shared by every screen: preference names, request codes,
 * fixed numbers, number formatters and mutable session and UI values such as the connectivity
 * snackbar, the hub connection and the user type. Values change only when other code assigns them,
 * as StatUI does on logout and on connectivity changes. Almost every field is non-final, so any
 * class can reassign even the preference names.
 */
package rs.webrest.com.global;

import android.Manifest;
import android.support.design.widget.Snackbar;

import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import rs.webrest.com.connection.WatchlistHub1;

public class StatVar {
    public static String PHONE_PERM = Manifest.permission.READ_PHONE_STATE;
    public static String SMS_PERM = Manifest.permission.READ_SMS;
    /**
     * Names of stored preferences; StatUI passes names such as loginID_Pref both as the key and as
     * the default returned when nothing is stored.
     */
    public static String imei_Pref = "imei";
    public static String iArray_Pref = "iarray";
    public static String build_Pref = "build";
    public static String model_Pref = "model";
    public static String mobileNum_Pref = "mobileNum";
    public static String email_Pref = "email";
    public static String guestID_Pref = "guestID";
    public static String loginID_Pref = "loginID";
    public static String gcmRegister = "GCMRegistry";
    public static String memberID = "memberID";
    public static int tlMbpReqCode = 103;
    public static int tlReqCode = 131;

    public static int WHITE = 0;
    public static String researchNotiPref = "rsrch";

    public static int scripReqCode = 203;

    public static int tokenReqCode = 207;
    public static String portToken = "portToken";
    public static String bOfficeToken = "";
    public static String portValueDash = "portValueDash";
    public static String tomcatVersion = "tomcatVersion";
    /**
     * Copied from Url.hubUrl once, when this class is initialised; a later reassignment of
     * Url.hubUrl is not seen here.
     */
    public static String hubUrl = Url.hubUrl;   //hub connection
    public static String pan;
    public static String loginID;
    public static String researchNotiPref1 = "rsrch1";
    /**
     * Counts online reports since the last offline snackbar; StatUI.showSnack resets it to 0 when
     * going offline and shows the back-online message only when it reaches 1.
     */
    public static int internetConnectedCount = 0;
    /**
     * The single snackbar used for connectivity messages; showSnack checks isShown on it to decide
     * whether to act.
     */
    public static Snackbar snackbar;
    /**
     * Shared hub connection; StatUI's goToLogin disconnects it and sets it to null on logout.
     */
    public static WatchlistHub1 hubConn;


    public static int recentSize = 30;

    /**
     * These are static final, so unlike the plain ints in this class they are compile-time
     * constants usable as switch labels.
     */
    public static final int nifty = 13;
    public static final int sensex = 51;
    public static final int usdinr = 50;
    public static final int bnifty = 25;

    public static int openWatch = -1;
    public static String seg = "equity";
    public static String ISIN = "";
    public static String watchname = "";

    //Tracker
    public static Tracker anaTracker;
    public static String screenTracker = "screenTracker";

    public static String publicKey_pref = "publickey";
    public static String privateKey_pref = "privatekey";
    /**
     * Logout reads encodedID_pref for the jsessionid query parameter and encodedKey_pref for the
     * jKey form field.
     */
    public static String encodedID_pref = "encodedID";
    public static String encodedKey_pref = "encodedKey";
    public static String logintime = "logintime";
    public static String simplify_time_pref = "askdate";
    public static String pannumber = "panNo";
    public static String prod_list = "alias";
    public static String dob = "dobAccount";
    public static String updateLater = "update";
    public static String simplify_Pref = "simplify";

    public static String fileName = "";
    public static String accountID_Pref = "accountID";
    public static String brnchid_Pref = "brnchid";
    public static String pwdRegex_pref = "regex";
    public static String brokerName_Pref = "broker";
    public static String accountname_pref = "accountname";
    public static String password_Pref = "password";
    public static String login_creds_Pref = "loginCreds";
    public static String alias_pref = "alias";
    public static String panID_pref = "panID_pref";

    /**
     * One mutable map shared across the app, starting empty.
     */
    public static HashMap<String, ArrayList<String>> productmap = new HashMap<>();

    public static String screen = "";
    public static String subScreen = "";
    public static String filter1 = "";
    public static String filter2 = "";
    public static String filter3 = "";

    public static boolean nseInLots = false;
    public static boolean nfoInLots = false;
    public static boolean bseInLots = false;
    public static boolean cdsInLots = false;
    public static boolean mcxInLots = false;
    public static boolean mcxLotWeights = false;
    public static boolean ncdexInLots = false;

    //login fields
    public static String userType = "";

    public static final int B_INDEX = 10;
    public static final int B_TL = 20;
    public static final int B_MBP = 30;
    public static final int B_TL_MBP = 40;

    //Volley
    public static int volleyTimeOut = 15000;
    public static String portfol = "portfol";
    public static String porttime = "porttime";
    public static String prodEq = "prodEq";
    public static String prodFno = "prodFno";
    public static String mcxDash = "mcxdash";
    public static String mcxDashDate = "mcxdashDate";
    public static boolean isReqSent = false;
    public static String config = "configLang";
    public static String gcmCounter_Pref = "gcmCounterPref";
    public static String dash_user = "dashuser";


    public static int maxMktWatch = 10;
    public static String co_bo_mtf = "";
    public static boolean isCO = false;
    public static boolean isBO = false;
    public static boolean isMTF = false;
    public static boolean override = false;
    /**
     * Preference name for the session flag; a successful logout stores the string "false" under
     * it.
     */
    public static String isSession = "isSession";
    public static boolean isBasket = true;
    public static String userPrivileges = "userPrivileges";
    public static String dmw = "dmw";
    public static String sTransFlag = "sTransFlg";
    public static String ltwtEnable = "ltwtEnable";
    public static String saveData = "true";
    public static String pwdSplChar = "pwdSplChar";
    public static String tomcatcount = "tomcatCount";
    public static String gcm_Pref = "gcm";
    public static String prefExchArr = "exchArr";
    public static String orderNum = "orderNum";
    public static String recentDate = "recentDate";
    public static String prodarray = "prarr";
    public static String ordarray = "orarr";
    public static String token_Pref = "token";
    public static int sleeper = 1000;
    public static String YSXorderEntry = "YSXorderEntry";


    /**
     * EQUITY_FORMATTER always prints two decimals, so 5 gives "5.00" and 1234.567 gives "1234.57";
     * CURRANCY_FORMATTER prints four, so 0.5 gives "0.5000".
     */
    public static DecimalFormat EQUITY_FORMATTER = new DecimalFormat("#0.00");
    public static DecimalFormat CURRANCY_FORMATTER = new DecimalFormat("#0.0000");

    public static int GREEN = 1;
    public static int RED = -1;
    public static String criteriaAttribute = "criteriaAttribute";


}
