/*
 * Checks the app version against a server through two separate request paths and reports each
 * outcome to a SplashI receiver that is given, with the host Activity, to the constructor.
 * checkVersion() gets its body from the overloaded checkVersion(String), sends it through the
 * Retrofit service that getpushNoti() returns, and passes the object parsed from the reply's
 * Version value to successVersion. checkVersionOld() first writes device values to preferences and
 * reads the stored push token and login id. It then posts a header-wrapped body through the
 * application's Volley queue and passes the raw reply to successVersionOld. Both paths use error()
 * for failures, and both read the activity and splashI fields set once in the constructor. The
 * class also holds a fixed JSON catalogue of exchanges, segments, instruments and index entries in
 * masterString.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.utility.GCMRegister;
import rs.webrest.com.utility.RequestHeader;

/**
 * Extends Service, which supplies the getpushNoti() call that checkVersion() depends on; every
 * other member used here is declared in this class or in the StatMethod, StatVar, Url,
 * RequestHeader and GCMRegister helpers. An instance is bound to one activity and one receiver for
 * its whole life, because the constructor is the only place either field is assigned. A new
 * instance is needed to report to a different receiver.
 */
public class SplashP extends Service {

	/**
	 * Host activity. checkVersion() reads its app_version string resource through it,
	 * checkVersionOld() uses it for every StatMethod preference and device call, and
	 * addToRequestQueue casts its Application to reach the Volley queue. A null activity is not
	 * caught in the constructor; it fails at the first of these uses instead, which is inside
	 * whichever request method runs first.
	 */
	private Activity activity;

	/**
	 * Receiver of every outcome. Calls reach it from Retrofit's and Volley's response handlers
	 * after the request methods have already returned. Each request normally produces one success
	 * call or one error() call, but in checkVersion() a successVersion that throws is followed by
	 * error() for the same request.
	 */
	private SplashI splashI;
	/**
	 * Tag given to every Volley request this class queues, so the queue's tag-based cancelAll can
	 * remove them together. It is an instance field that holds the same literal in every instance,
	 * so requests from different SplashP objects share one tag, and cancelling by it affects all
	 * of them at once.
	 */
	private String TAG = "Presenters.SplashP";
    private Dialog dialogLoad;

	private boolean isFirstLogin = false;
	private String userID = "";

	/**
	 * Outer JSON array of four inner arrays. The first has exchange entries with EXCH_ID and
	 * EXCH_NAME. The second has segments with SegId, SegCode, SegName and ExchID. The third has
	 * instruments with INST_ID, SEG_ID and INST_NAME. The fourth has entries with IndexSecId,
	 * Name, Type, ExchId and SymbolName. EXCH_ID values are JSON strings such as "1", while
	 * ExchID, SegId and SEG_ID are JSON numbers, so comparing them needs a type conversion. In the
	 * fourth array ExchId holds exchange name text, not a number. IndexSecId rises with gaps (13
	 * is at index 0), so it cannot be used as an array position. Name and SymbolName differ for
	 * some entries.
	 */
	private String masterString="[\n" +
			"    [\n" +
			"        {\n" +
			"            \"EXCH_ID\": \"1\",\n" +
			"            \"EXCH_NAME\": \"NSE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"EXCH_ID\": \"2\",\n" +
			"            \"EXCH_NAME\": \"BSE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"EXCH_ID\": \"3\",\n" +
			"            \"EXCH_NAME\": \"MCX\"\n" +
			"        }\n" +
			"    ],\n" +
			"    [\n" +
			"        {\n" +
			"            \"SegId\": 1,\n" +
			"            \"SegCode\": \"E\",\n" +
			"            \"SegName\": \"EQUITY\",\n" +
			"            \"ExchID\": 1\n" +
			"        },\n" +
			"        {\n" +
			"            \"SegId\": 2,\n" +
			"            \"SegCode\": \"D\",\n" +
			"            \"SegName\": \"DERIVATIVE\",\n" +
			"            \"ExchID\": 1\n" +
			"        },\n" +
			"        {\n" +
			"            \"SegId\": 3,\n" +
			"            \"SegCode\": \"C\",\n" +
			"            \"SegName\": \"CURRENCY\",\n" +
			"            \"ExchID\": 1\n" +
			"        },\n" +
			"        {\n" +
			"            \"SegId\": 4,\n" +
			"            \"SegCode\": \"E\",\n" +
			"            \"SegName\": \"EQUITY\",\n" +
			"            \"ExchID\": 2\n" +
			"        },\n" +
			"        {\n" +
			"            \"SegId\": 5,\n" +
			"            \"SegCode\": \"M\",\n" +
			"            \"SegName\": \"COM\",\n" +
			"            \"ExchID\": 3\n" +
			"        },\n" +
			"        {\n" +
			"            \"SegId\": 6,\n" +
			"            \"SegCode\": \"M\",\n" +
			"            \"SegName\": \"COM\",\n" +
			"            \"ExchID\": 4\n" +
			"        }\n" +
			"    ],\n" +
			"    [\n" +
			"        {\n" +
			"            \"INST_ID\": 1,\n" +
			"            \"SEG_ID\": 1,\n" +
			"            \"INST_NAME\": \"EQUITY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 2,\n" +
			"            \"SEG_ID\": 2,\n" +
			"            \"INST_NAME\": \"FUTIDX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 3,\n" +
			"            \"SEG_ID\": 2,\n" +
			"            \"INST_NAME\": \"FUTSTK\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 4,\n" +
			"            \"SEG_ID\": 2,\n" +
			"            \"INST_NAME\": \"OPTIDX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 5,\n" +
			"            \"SEG_ID\": 2,\n" +
			"            \"INST_NAME\": \"OPTSTK\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 6,\n" +
			"            \"SEG_ID\": 2,\n" +
			"            \"INST_NAME\": \"FUTIVX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 7,\n" +
			"            \"SEG_ID\": 3,\n" +
			"            \"INST_NAME\": \"OPTCUR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 8,\n" +
			"            \"SEG_ID\": 3,\n" +
			"            \"INST_NAME\": \"FUTCUR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 9,\n" +
			"            \"SEG_ID\": 4,\n" +
			"            \"INST_NAME\": \"EQUITY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"INST_ID\": 10,\n" +
			"            \"SEG_ID\": 5,\n" +
			"            \"INST_NAME\": \"FUTCOM\"\n" +
			"        }\n" +
			"    ],\n" +
			"    [\n" +
			"        {\n" +
			"            \"IndexSecId\": 13,\n" +
			"            \"Name\": \"NIFTY 50\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 14,\n" +
			"            \"Name\": \"NIFTY AUTO\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY AUTO\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 15,\n" +
			"            \"Name\": \"NIFTY PVT BANK\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY PVT BANK\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 16,\n" +
			"            \"Name\": \"NIFTY MID LIQ 15\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY MID LIQ 15\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 17,\n" +
			"            \"Name\": \"NIFTY 100\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY 100\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 18,\n" +
			"            \"Name\": \"NIFTY 200\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY 200\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 19,\n" +
			"            \"Name\": \"NIFTY 500\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY 500\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 20,\n" +
			"            \"Name\": \"NIFTY MIDCAP 50\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTYMCAP50\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 21,\n" +
			"            \"Name\": \"INDIA VIX\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"INDIA VIX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 22,\n" +
			"            \"Name\": \"NNIFTY SML100 FREE\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY SML100 FREE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 25,\n" +
			"            \"Name\": \"NIFTY BANK\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"BANKNIFTY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 27,\n" +
			"            \"Name\": \"NIFTY FIN SERVICE\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY FIN SERVICE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 28,\n" +
			"            \"Name\": \"NIFTY FMCG\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY FMCG\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 29,\n" +
			"            \"Name\": \"NIFTY IT\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTYIT\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 30,\n" +
			"            \"Name\": \"NIFTY MEDIA\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY MEDIA\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 31,\n" +
			"            \"Name\": \"NIFTY METAL\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY METAL\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 32,\n" +
			"            \"Name\": \"NIFTY PHARMA\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY PHARMA\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 33,\n" +
			"            \"Name\": \"NIFTY PSU BANK\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY PSU BANK\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 34,\n" +
			"            \"Name\": \"NIFTY REALTY\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY REALTY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 35,\n" +
			"            \"Name\": \"NIFTY100 LIQ 15\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY100 LIQ 15\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 37,\n" +
			"            \"Name\": \"NIFTY MID100 FREE\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY MID100 FREE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 38,\n" +
			"            \"Name\": \"NIFTY NEXT 50\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY NEXT 50\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 39,\n" +
			"            \"Name\": \"NIFTY COMMODITIES\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY COMMODITIES\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 40,\n" +
			"            \"Name\": \"NIFTY CONSUMPTION\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY CONSUMPTION\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 41,\n" +
			"            \"Name\": \"NIFTY PSE\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTYPSE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 42,\n" +
			"            \"Name\": \"NIFTY ENERGY\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY ENERGY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 43,\n" +
			"            \"Name\": \"NIFTY INFRA\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTYINFRA\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 44,\n" +
			"            \"Name\": \"NIFTY MNC\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY MNC\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 45,\n" +
			"            \"Name\": \"NIFTY CPSE\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTYCPSE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 46,\n" +
			"            \"Name\": \"NIFTY SERV SECTOR\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"NIFTY SERV SECTOR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 47,\n" +
			"            \"Name\": \"GBPINR\",\n" +
			"            \"Type\": \"C\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"GBPINR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 48,\n" +
			"            \"Name\": \"EURINR\",\n" +
			"            \"Type\": \"C\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"EURINR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 49,\n" +
			"            \"Name\": \"JPYINR\",\n" +
			"            \"Type\": \"C\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"JPYINR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 50,\n" +
			"            \"Name\": \"USDINR\",\n" +
			"            \"Type\": \"C\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"USDINR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 51,\n" +
			"            \"Name\": \"SENSEX\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"SENSEX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 64,\n" +
			"            \"Name\": \"MIDCAP\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"MIDCAP\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 65,\n" +
			"            \"Name\": \"BSE100\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSE100\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 66,\n" +
			"            \"Name\": \"BSE200\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSE200\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 67,\n" +
			"            \"Name\": \"BSE500\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSE500\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 68,\n" +
			"            \"Name\": \"AUTO\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"AUTO\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 69,\n" +
			"            \"Name\": \"BANKEX\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BANKEX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 70,\n" +
			"            \"Name\": \"BSE CD\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSE CD\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 71,\n" +
			"            \"Name\": \"BSE CG\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSE CG\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 72,\n" +
			"            \"Name\": \"BSEFMC\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSEFMC\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 73,\n" +
			"            \"Name\": \"BSE HC\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSE HC\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 74,\n" +
			"            \"Name\": \"BSE IT\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSE IT\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 75,\n" +
			"            \"Name\": \"METAL\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"METAL\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 76,\n" +
			"            \"Name\": \"OILGAS\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"OILGAS\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 77,\n" +
			"            \"Name\": \"POWER\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"POWER\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 78,\n" +
			"            \"Name\": \"BSEPSU\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BSEPSU\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 79,\n" +
			"            \"Name\": \"REALTY\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"REALTY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 80,\n" +
			"            \"Name\": \"TECK\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"TECK\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 81,\n" +
			"            \"Name\": \"SHAHRIAH 500\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"SHAHRIAH 500\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 82,\n" +
			"            \"Name\": \"SMLCAP\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"SMLCAP\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 83,\n" +
			"            \"Name\": \"SNSX50\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"SNSX50\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 84,\n" +
			"            \"Name\": \"ALLCAP\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"ALLCAP\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 85,\n" +
			"            \"Name\": \"INFRA\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"INFRA\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 86,\n" +
			"            \"Name\": \"CPSE\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"CPSE\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 87,\n" +
			"            \"Name\": \"MFG\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"MFG\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 88,\n" +
			"            \"Name\": \"UTILS\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"UTILS\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 89,\n" +
			"            \"Name\": \"TELCOM\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"TELCOM\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 90,\n" +
			"            \"Name\": \"SMLSEL\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"SMLSEL\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 91,\n" +
			"            \"Name\": \"BASMTR\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"BASMTR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 92,\n" +
			"            \"Name\": \"ENERGY\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"ENERGY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 93,\n" +
			"            \"Name\": \"FIN\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"FIN\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 94,\n" +
			"            \"Name\": \"LRGCAP\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"LRGCAP\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 95,\n" +
			"            \"Name\": \"MIDSEL\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"MIDSEL\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 96,\n" +
			"            \"Name\": \"CDGS\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"CDGS\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 97,\n" +
			"            \"Name\": \"INDSTR\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"INDSTR\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 101,\n" +
			"            \"Name\": \"Education\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Education\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 102,\n" +
			"            \"Name\": \"Crude Oil & Natural Gas\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Crude Oil & Natural Gas\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 103,\n" +
			"            \"Name\": \"Cement - Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Cement - Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 104,\n" +
			"            \"Name\": \"Sanitaryware\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Sanitaryware\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 105,\n" +
			"            \"Name\": \"Entertainment\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Entertainment\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 106,\n" +
			"            \"Name\": \"ETF\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"ETF\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 107,\n" +
			"            \"Name\": \"Leather\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Leather\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 108,\n" +
			"            \"Name\": \"Air Transport Service\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Air Transport Service\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 109,\n" +
			"            \"Name\": \"Chemicals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Chemicals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 110,\n" +
			"            \"Name\": \"Bearings\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Bearings\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 111,\n" +
			"            \"Name\": \"Miscellaneous\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Miscellaneous\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 112,\n" +
			"            \"Name\": \"Auto Ancillaries\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Auto Ancillaries\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 113,\n" +
			"            \"Name\": \"Indices\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Indices\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 114,\n" +
			"            \"Name\": \"Castings, Forgings & Fastners\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Castings, Forgings & Fastners\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 115,\n" +
			"            \"Name\": \"Cement\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Cement\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 116,\n" +
			"            \"Name\": \"Insurance\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Insurance\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 117,\n" +
			"            \"Name\": \"Construction\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Construction\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 118,\n" +
			"            \"Name\": \"Pharmaceuticals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Pharmaceuticals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 119,\n" +
			"            \"Name\": \"Capital Goods-Non Electrical Equipment\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Capital Goods-Non Electrical Equipment\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 120,\n" +
			"            \"Name\": \"Mining & Mineral products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Mining & Mineral products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 121,\n" +
			"            \"Name\": \"Ceramic Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Ceramic Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 122,\n" +
			"            \"Name\": \"Printing & Stationery\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Printing & Stationery\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 123,\n" +
			"            \"Name\": \"Engineering\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Engineering\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 124,\n" +
			"            \"Name\": \"Online Media\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Online Media\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 125,\n" +
			"            \"Name\": \"Packaging\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Packaging\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 126,\n" +
			"            \"Name\": \"Healthcare\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Healthcare\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 127,\n" +
			"            \"Name\": \"Logistics\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Logistics\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 128,\n" +
			"            \"Name\": \"Alcoholic Beverages\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Alcoholic Beverages\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 129,\n" +
			"            \"Name\": \"Stock/ Commodity Brokers\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Stock/ Commodity Brokers\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 130,\n" +
			"            \"Name\": \"Non Ferrous Metals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Non Ferrous Metals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 131,\n" +
			"            \"Name\": \"Steel\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Steel\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 132,\n" +
			"            \"Name\": \"Capital Goods - Electrical Equipment\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Capital Goods - Electrical Equipment\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 133,\n" +
			"            \"Name\": \"Textiles\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Textiles\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 134,\n" +
			"            \"Name\": \"Computer Education\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Computer Education\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 135,\n" +
			"            \"Name\": \"Telecomm Equipment & Infra Services\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Telecomm Equipment & Infra Services\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 136,\n" +
			"            \"Name\": \"Refineries\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Refineries\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 137,\n" +
			"            \"Name\": \"Glass & Glass Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Glass & Glass Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 138,\n" +
			"            \"Name\": \"Readymade Garments/ Apparells\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Readymade Garments/ Apparells\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 139,\n" +
			"            \"Name\": \"Agro Chemicals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Agro Chemicals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 140,\n" +
			"            \"Name\": \"Media - Print/Television/Radio\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Media - Print/Television/Radio\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 141,\n" +
			"            \"Name\": \"Tobacco Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Tobacco Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 142,\n" +
			"            \"Name\": \"Plantation & Plantation Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Plantation & Plantation Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 143,\n" +
			"            \"Name\": \"Electronics\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Electronics\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 144,\n" +
			"            \"Name\": \"Fertilizers\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Fertilizers\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 145,\n" +
			"            \"Name\": \"Gas Distribution\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Gas Distribution\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 146,\n" +
			"            \"Name\": \"Automobile\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Automobile\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 147,\n" +
			"            \"Name\": \"Paints/Varnish\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Paints/Varnish\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 148,\n" +
			"            \"Name\": \"Infrastructure Developers & Operators\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Infrastructure Developers & Operators\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 149,\n" +
			"            \"Name\": \"Telecomm-Service\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Telecomm-Service\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 150,\n" +
			"            \"Name\": \"Cables\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Cables\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 151,\n" +
			"            \"Name\": \"Consumer Durables\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Consumer Durables\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 152,\n" +
			"            \"Name\": \"Sugar\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Sugar\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 153,\n" +
			"            \"Name\": \"Hotels & Restaurants\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Hotels & Restaurants\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 154,\n" +
			"            \"Name\": \"IT - Hardware\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"IT - Hardware\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 155,\n" +
			"            \"Name\": \"Plastic products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Plastic products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 156,\n" +
			"            \"Name\": \"Paper\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Paper\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 157,\n" +
			"            \"Name\": \"Diversified\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Diversified\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 158,\n" +
			"            \"Name\": \"Edible Oil\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Edible Oil\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 159,\n" +
			"            \"Name\": \"Retail\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Retail\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 160,\n" +
			"            \"Name\": \"FMCG\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"FMCG\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 161,\n" +
			"            \"Name\": \"Tyres\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Tyres\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 162,\n" +
			"            \"Name\": \"Oil Drill/Allied\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Oil Drill/Allied\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 163,\n" +
			"            \"Name\": \"Banks\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Banks\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 164,\n" +
			"            \"Name\": \"Power Generation & Distribution\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Power Generation & Distribution\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 165,\n" +
			"            \"Name\": \"Realty\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Realty\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 166,\n" +
			"            \"Name\": \"Petrochemicals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Petrochemicals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 167,\n" +
			"            \"Name\": \"Finance\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Finance\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 168,\n" +
			"            \"Name\": \"Dry cells\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Dry cells\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 169,\n" +
			"            \"Name\": \"Telecom-Handsets/Mobile\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Telecom-Handsets/Mobile\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 170,\n" +
			"            \"Name\": \"Trading\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Trading\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 171,\n" +
			"            \"Name\": \"IT - Software\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"IT - Software\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 172,\n" +
			"            \"Name\": \"Diamond, Gems and Jewellery\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Diamond, Gems and Jewellery\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 173,\n" +
			"            \"Name\": \"Shipping\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Shipping\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 174,\n" +
			"            \"Name\": \"Refractories\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Refractories\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 175,\n" +
			"            \"Name\": \"Ship Building\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"NSE\",\n" +
			"            \"SymbolName\": \"Ship Building\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 201,\n" +
			"            \"Name\": \"Education\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Education\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 202,\n" +
			"            \"Name\": \"Crude Oil & Natural Gas\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Crude Oil & Natural Gas\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 203,\n" +
			"            \"Name\": \"Cement - Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Cement - Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 204,\n" +
			"            \"Name\": \"Sanitaryware\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Sanitaryware\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 205,\n" +
			"            \"Name\": \"Entertainment\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Entertainment\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 206,\n" +
			"            \"Name\": \"ETF\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"ETF\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 207,\n" +
			"            \"Name\": \"Leather\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Leather\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 208,\n" +
			"            \"Name\": \"Air Transport Service\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Air Transport Service\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 209,\n" +
			"            \"Name\": \"Chemicals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Chemicals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 210,\n" +
			"            \"Name\": \"Bearings\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Bearings\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 211,\n" +
			"            \"Name\": \"Miscellaneous\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Miscellaneous\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 212,\n" +
			"            \"Name\": \"Auto Ancillaries\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Auto Ancillaries\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 213,\n" +
			"            \"Name\": \"Indices\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Indices\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 214,\n" +
			"            \"Name\": \"Castings, Forgings & Fastners\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Castings, Forgings & Fastners\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 215,\n" +
			"            \"Name\": \"Cement\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Cement\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 216,\n" +
			"            \"Name\": \"Insurance\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Insurance\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 217,\n" +
			"            \"Name\": \"Construction\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Construction\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 218,\n" +
			"            \"Name\": \"Pharmaceuticals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Pharmaceuticals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 219,\n" +
			"            \"Name\": \"Capital Goods-Non Electrical Equipment\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Capital Goods-Non Electrical Equipment\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 220,\n" +
			"            \"Name\": \"Mining & Mineral products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Mining & Mineral products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 221,\n" +
			"            \"Name\": \"Ceramic Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Ceramic Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 222,\n" +
			"            \"Name\": \"Printing & Stationery\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Printing & Stationery\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 223,\n" +
			"            \"Name\": \"Engineering\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Engineering\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 224,\n" +
			"            \"Name\": \"Online Media\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Online Media\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 225,\n" +
			"            \"Name\": \"Packaging\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Packaging\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 226,\n" +
			"            \"Name\": \"Healthcare\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Healthcare\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 227,\n" +
			"            \"Name\": \"Logistics\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Logistics\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 228,\n" +
			"            \"Name\": \"Alcoholic Beverages\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Alcoholic Beverages\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 229,\n" +
			"            \"Name\": \"Stock/ Commodity Brokers\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Stock/ Commodity Brokers\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 230,\n" +
			"            \"Name\": \"Non Ferrous Metals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Non Ferrous Metals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 231,\n" +
			"            \"Name\": \"Steel\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Steel\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 232,\n" +
			"            \"Name\": \"Capital Goods - Electrical Equipment\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Capital Goods - Electrical Equipment\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 233,\n" +
			"            \"Name\": \"Textiles\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Textiles\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 234,\n" +
			"            \"Name\": \"Computer Education\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Computer Education\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 235,\n" +
			"            \"Name\": \"Telecomm Equipment & Infra Services\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Telecomm Equipment & Infra Services\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 236,\n" +
			"            \"Name\": \"Refineries\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Refineries\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 237,\n" +
			"            \"Name\": \"Glass & Glass Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Glass & Glass Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 238,\n" +
			"            \"Name\": \"Readymade Garments/ Apparells\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Readymade Garments/ Apparells\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 239,\n" +
			"            \"Name\": \"Agro Chemicals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Agro Chemicals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 240,\n" +
			"            \"Name\": \"Media - Print/Television/Radio\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Media - Print/Television/Radio\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 241,\n" +
			"            \"Name\": \"Tobacco Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Tobacco Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 242,\n" +
			"            \"Name\": \"Plantation & Plantation Products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Plantation & Plantation Products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 243,\n" +
			"            \"Name\": \"Electronics\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Electronics\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 244,\n" +
			"            \"Name\": \"Fertilizers\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Fertilizers\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 245,\n" +
			"            \"Name\": \"Gas Distribution\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Gas Distribution\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 246,\n" +
			"            \"Name\": \"Automobile\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Automobile\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 247,\n" +
			"            \"Name\": \"Paints/Varnish\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Paints/Varnish\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 248,\n" +
			"            \"Name\": \"Infrastructure Developers & Operators\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Infrastructure Developers & Operators\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 249,\n" +
			"            \"Name\": \"Telecomm-Service\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Telecomm-Service\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 250,\n" +
			"            \"Name\": \"Cables\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Cables\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 251,\n" +
			"            \"Name\": \"Consumer Durables\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Consumer Durables\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 252,\n" +
			"            \"Name\": \"Sugar\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Sugar\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 253,\n" +
			"            \"Name\": \"Hotels & Restaurants\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Hotels & Restaurants\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 254,\n" +
			"            \"Name\": \"IT - Hardware\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"IT - Hardware\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 255,\n" +
			"            \"Name\": \"Plastic products\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Plastic products\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 256,\n" +
			"            \"Name\": \"Paper\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Paper\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 257,\n" +
			"            \"Name\": \"Diversified\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Diversified\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 258,\n" +
			"            \"Name\": \"Edible Oil\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Edible Oil\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 259,\n" +
			"            \"Name\": \"Retail\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Retail\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 260,\n" +
			"            \"Name\": \"FMCG\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"FMCG\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 261,\n" +
			"            \"Name\": \"Tyres\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Tyres\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 262,\n" +
			"            \"Name\": \"Oil Drill/Allied\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Oil Drill/Allied\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 263,\n" +
			"            \"Name\": \"Banks\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Banks\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 264,\n" +
			"            \"Name\": \"Power Generation & Distribution\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Power Generation & Distribution\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 265,\n" +
			"            \"Name\": \"Realty\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Realty\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 266,\n" +
			"            \"Name\": \"Petrochemicals\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Petrochemicals\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 267,\n" +
			"            \"Name\": \"Finance\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Finance\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 268,\n" +
			"            \"Name\": \"Dry cells\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Dry cells\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 269,\n" +
			"            \"Name\": \"Telecom-Handsets/Mobile\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Telecom-Handsets/Mobile\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 270,\n" +
			"            \"Name\": \"Trading\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Trading\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 271,\n" +
			"            \"Name\": \"IT - Software\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"IT - Software\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 272,\n" +
			"            \"Name\": \"Diamond, Gems and Jewellery\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Diamond, Gems and Jewellery\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 273,\n" +
			"            \"Name\": \"Shipping\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Shipping\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 274,\n" +
			"            \"Name\": \"Refractories\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Refractories\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 275,\n" +
			"            \"Name\": \"Ship Building\",\n" +
			"            \"Type\": \"S\",\n" +
			"            \"ExchId\": \"BSE\",\n" +
			"            \"SymbolName\": \"Ship Building\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 276,\n" +
			"            \"Name\": \"MCXAGRI\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXAGRI\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 277,\n" +
			"            \"Name\": \"MCXCOMDEX\\r\\n\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXCOMDEX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 278,\n" +
			"            \"Name\": \"MCXENERGY\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXENERGY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 279,\n" +
			"            \"Name\": \"MCXMETAL\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXMETAL\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 280,\n" +
			"            \"Name\": \"MCXSAGRI\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXSAGRI\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 281,\n" +
			"            \"Name\": \"MCXSCOMDEX\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXSCOMDEX\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 282,\n" +
			"            \"Name\": \"MCXSENERGY\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXSENERGY\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"IndexSecId\": 283,\n" +
			"            \"Name\": \"MCXSMETAL\",\n" +
			"            \"Type\": \"I\",\n" +
			"            \"ExchId\": \"MCX\",\n" +
			"            \"SymbolName\": \"MCXSMETAL\"\n" +
			"        }\n" +
			"    ]\n" +
			"]";
	/**
	 * Only stores the receiver and the activity; nothing is sent here, so the caller must invoke
	 * checkVersion() or checkVersionOld() afterwards. Both references are then captured by the
	 * anonymous callbacks of any request in flight, so the presenter and its activity stay
	 * reachable until that request completes or fails.
	 */
	public SplashP(SplashI splashI, Activity activity) {
		try {
			// An Activity, not a plain context, is needed because addToRequestQueue calls
			// getApplication() on it and casts the result.
			this.activity = activity;
			this.splashI = splashI;

		} catch (Exception e) {
			// An exception here is reported through StatMethod.sendCrashlytics and swallowed, so
			// construction still completes and the caller is not told of it.
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Outcome callbacks for both version checks. The two success methods belong to different
	 * request paths and receive differently shaped objects: a nested Version object in one case
	 * and the whole reply in the other. error() serves both paths and carries no cause, so the
	 * receiver cannot tell a network failure from a bad status or from a reply it could not parse.
	 */
	public interface SplashI {
		/**
		 * Receives only the object parsed from the reply's Version value by checkVersion(), never
		 * the whole reply body. Any throw from it is caught in checkVersion() and followed by
		 * error().
		 */
		void successVersion(JSONObject jsonObject);

		/**
		 * Receives the complete reply of checkVersionOld() as Volley delivered it, with no key
		 * extracted. A throw from it is reported but not turned into error().
		 */
		void successVersionOld(JSONObject jsonObject);

		/**
		 * Called for transport failures, non-2xx replies and unreadable replies on the Retrofit
		 * path, and for any Volley error on the other path. In checkVersion() it can also follow a
		 * successVersion call that threw.
		 */
		void error();
	}

	/**
	 * This is the version check through the Retrofit service returned by getpushNoti(). It returns
	 * at once, and the outcome later arrives at successVersion or error(); non-2xx statuses
	 * reach error().
	 */
	public void checkVersion() {

		// The version text comes from the app_version string resource here, while
		// checkVersionOld() calls StatMethod.getAppVersion. The two checks can therefore send
		// different values if those two sources disagree.
		String varCode = activity.getString(R.string.app_version);
		// Calls the overload below, whose Gson result is passed straight to the service. If the
		// header result is malformed, the overload throws at this point, before anything is
		// enqueued, and the exception leaves this method without reaching error().
		JsonObject jsonObject = checkVersion(varCode);

		// enqueue runs the call asynchronously, so checkVersion() returns before either callback
		// runs. Retrofit then invokes exactly one of onResponse or onFailure for this call.
		getpushNoti().checkVersion(jsonObject).enqueue(new Callback<JsonObject>() {
			// Receives every completed HTTP exchange, whatever its status. Retrofit passes non-2xx
			// replies here, not to onFailure.
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// Only a 2xx status is examined. Any other status is reported through error().
				if (response.isSuccessful()) {
					// One try block covers both the parsing and the successVersion call itself. An
					// exception thrown inside the receiver's successVersion is therefore caught
					// too and followed by error(), so that receiver sees a success and then an
					// error for the same request.
					try {
						// The Gson body is turned into text and parsed again with org.json,
						// because SplashI takes an org.json JSONObject. A 2xx reply without a body
						// makes body() null, and toString() then throws NullPointerException,
						// which the catch turns into error(). This jsonObject is a new local of
						// onResponse, separate from the request body built before enqueue.
						JSONObject jsonObject = new JSONObject(response.body().toString());
						String strResponse = "";
						// getString throws JSONException when the reply has no Version key. A
						// present value that is not a string is returned as its JSON text, so both
						// a quoted JSON string and a nested object can be handled by the next
						// parse.
						strResponse = jsonObject.getString("Version");
						// The Version text must itself describe a JSON object; a bare version
						// number or a plain word throws here and ends in error(). Example: a reply
						// of {"Version":"{\"K\":1}"} gives the text {"K":1} above, and this parse
						// turns it into an object with one key K whose value is 1.
						JSONObject jsonResult = new JSONObject(strResponse);
						// Only the inner Version object is passed on; every other key of the reply
						// body is dropped at this point.
						splashI.successVersion(jsonResult);

					} catch (Exception e) {
						// To the receiver, a parse failure looks the same as a failed request
						// because no detail is passed on. The exception itself goes only to
						// StatMethod.sendCrashlytics.
						splashI.error();
						StatMethod.sendCrashlytics(e);
					}
				} else {
					// The non-2xx reply's status code and error body are not read, so the receiver
					// gets no information about which status was returned.
					splashI.error();
				}
			}

			// Retrofit calls this for connection and timeout failures, for a cancelled call, and
			// for failures to convert the reply into a JsonObject. The Throwable is neither logged
			// nor reported, unlike the parse failures handled above.
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				splashI.error();
			}
		});

	}

	/**
	 * Builds the Retrofit body for checkVersion(). A one-key org.json object is wrapped by
	 * RequestHeader.createRequestHeader, and element 1 of the returned array is parsed into a Gson
	 * JsonObject. Element 0 of that array is not read, because the endpoint comes from the
	 * Retrofit service. The array must have at least two elements, or indexing it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public JsonObject checkVersion(String varCode) {

		JSONObject jsonbody = new JSONObject();
		try {
			// With a varCode of "2.1" the object becomes {"APP_VERSION":"2.1"}. A null varCode
			// gives {} instead, because org.json's put removes the mapping when the value is null.
			jsonbody.put("APP_VERSION", varCode);
		} catch (Exception e) {
			// A failed put is reported, and building continues with whatever the object holds, so
			// a request body is still produced.
			StatMethod.sendCrashlytics(e);
		}

        // Uses the no-argument RequestHeader constructor, unlike checkVersionOld(), which supplies
        // the stored login id and the literal "C".
        RequestHeader requestHeader = new RequestHeader();
		// Passes the fixed value 130, the body text and the Url.pushUrl field. checkVersionOld()
		// passes the same 130 to createRequestHeadercheckversion together with Url.pushReq(). A
		// change to this value should therefore be checked against both paths.
		String[] strarray = requestHeader.createRequestHeader(130, jsonbody.toString(), Url.pushUrl);
		// Element 1 must be the text of a JSON object. Malformed text makes parse throw
		// JsonSyntaxException, and valid JSON that is not an object makes getAsJsonObject throw
		// IllegalStateException. Neither is caught here, so either reaches the caller of
		// checkVersion().
		return new JsonParser().parse(strarray[1]).getAsJsonObject();
	}

	/**
	 * Writes device details to preferences, reads the stored push token and login id, and posts a
	 * version request through the application's Volley queue. The method returns as soon as the
	 * request is queued. Later the raw JSON reply goes to successVersionOld, and any Volley error
	 * goes to error().
	 */
	public void checkVersionOld() {

		// All three device values are read and saved before the request is built, so the
		// preferences are updated even if the request later fails or is cancelled.
		String strIMEI = StatMethod.getIMEIno(activity);
		String strBuild = StatMethod.getBuild();
		String strModel = StatMethod.getModel();

		// The same StatVar constant is passed as both of the first two string arguments for each
		// saved value; reads elsewhere must use the same pair to find it.
		StatMethod.savePrefs(activity, StatVar.imei_Pref,
				StatVar.imei_Pref, strIMEI);
		StatMethod.savePrefs(activity, StatVar.build_Pref,
				StatVar.build_Pref, strBuild);
		StatMethod.savePrefs(activity, StatVar.model_Pref,
				StatVar.model_Pref, strModel);

		// Starts empty and is filled only from preferences, so it stays empty for the rest of this
		// run whenever no token is stored.
		String strgcmId = "";
		// The branch depends on whether the key is present, not on its value, so a stored empty
		// string still takes the first branch and skips registration.
		if (StatMethod.hasPrefKey(activity,StatVar.gcm_Pref, StatVar.gcm_Pref)) {
			// Uses the same constant pair as the hasPrefKey test above; changing one call without
			// the other would make the test check one entry while the read uses another.
			strgcmId = StatMethod.getStrPref(activity,StatVar.gcm_Pref, StatVar.gcm_Pref);
		} else {
			// When no token is stored, a GCMRegister is created with the activity and asked for a
			// token. Its result is not read back in this method, so this run continues with
			// strgcmId empty.
			GCMRegister gcm = new GCMRegister(activity);
			gcm.getToken();
		}

		// The version text comes from StatMethod.getAppVersion; checkVersion() uses the string
		// resource instead.
		String varCode = StatMethod.getAppVersion(activity);
		String loginno =  "";
		// A stored login id, even an empty one, is used as it is. Only a missing key falls back to
		// the literal "guest", which then goes into the request header.
		if (StatMethod.hasPrefKey(activity,StatVar.loginID_Pref, StatVar.loginID_Pref)) {
			loginno = StatMethod.getStrPref(activity,StatVar.loginID_Pref, StatVar.loginID_Pref);
		} else {
			loginno = "guest";
		}

		// Same one-key body as in the checkVersion(String) overload, so here too a null version
		// gives {}, and a failed put is only reported.
		JSONObject jsonbody = new JSONObject();
		try {
			jsonbody.put("APP_VERSION", varCode);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}

        // Unlike the overload, this header carries the login id, or "guest", and the literal "C".
        // The concatenation with "" leaves "C" unchanged.
        RequestHeader requestHeader = new RequestHeader(loginno, "C" + "");
		// Uses createRequestHeadercheckversion with the result of the Url.pushReq() method, where
		// the overload uses createRequestHeader with the Url.pushUrl field. Both elements of the
		// result feed the Volley request below, so the array must have at least two.
		String[] strarray = requestHeader.createRequestHeadercheckversion(130, jsonbody.toString(), Url.pushReq());


		// A POST request built from the header result: element 0 is passed right after the method
		// constant, and element 1 comes next. The reply reaches the success listener as an
		// org.json JSONObject and is forwarded unchanged; unlike checkVersion(), no Version key is
		// taken out of it.
		VolleyRequestJsonObject req = new VolleyRequestJsonObject(Request.Method.POST, strarray[0], strarray[1],
				new com.android.volley.Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				// Exceptions thrown inside successVersionOld are caught and only reported, and
				// error() is not called. In the Retrofit path, by contrast, a throwing
				// successVersion is followed by error().
				try {
					splashI.successVersionOld(response);
				} catch (Exception e) {
					StatMethod.sendCrashlytics(e);
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			// Volley delivers connection failures, timeouts and non-2xx statuses here. The
			// VolleyError is dropped, so the receiver gets no status code or message and cannot
			// tell these cases apart.
			public void onErrorResponse(VolleyError error) {
				splashI.error();
			}
		});
		// Queuing is the last step. Volley sends the request on its own threads, so
		// checkVersionOld() returns before either listener runs.
		addToRequestQueue(req);

	}

	/**
	 * Tags a request with TAG and adds it to the queue that the application object holds.
	 * getApplication() must return a MyApplication, or the cast throws ClassCastException before
	 * anything is queued. The raw Request parameter accepts any Volley request type, including
	 * VolleyRequestJsonObject.
	 */
	private void addToRequestQueue(Request req) {
		// The tag is set before add(), so a cancelAll(TAG) on the same queue reaches this request
		// from the moment it is queued.
		req.setTag(TAG);
		((MyApplication) activity.getApplication()).getQueue().add(req);
	}
}
