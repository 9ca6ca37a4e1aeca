package rs.webrest.com.global;

import rs.webrest.ar.R;
import rs.webrest.com.screen.MyApplication;

/**
 * Every server address of the app. All of them are built on ONE setting, the string resource
 * server_url (res/values/settings.xml, "http://127.0.0.1:8765/"), read once through the
 * application context when this class is first used, so MyApplication.onCreate must have run.
 * BASE below is that value; it ends with "/".
 *
 * <pre>
 * member                      address                                how the app uses it
 * --------------------------  -------------------------------------  -----------------------------------------------
 * omneUrl (field)             BASE + "omne/"                         Retrofit base of Service.Paths: GetInitialKey,
 *                                                                    GetPreAuthenticationKey, quickLogin, DefaultLogin,
 *                                                                    LoginMode, Login2FA, SetImage, SaveImages,
 *                                                                    ValidPwd, Displayquestions, ValidAns, SaveAns,
 *                                                                    Changepwd, ForgotPassword, UnblockUser,
 *                                                                    user/reset2fa (form jKey/jData, ?jsessionid=)
 * omneUrl(path)               BASE + "omne/" + path                  Volley/HttpFetch form posts, e.g.
 *                                                                    "MWList?jsessionid=", "Logout?jsessionid="
 * pushUrl                     BASE + "push/"                         Retrofit base of PushNReq
 * pushReq()                   BASE + "push/PushNReq"                 JSON envelope, codes 130, 601, 602, 604, 608
 * pnNotiUrl                   BASE + "noti/"                         Retrofit base: noticlient/GetResearchMsg,
 *                                                                    noticlient/GetGenMsg, ResearchReport/GetReport
 * hubUrl                      BASE + "signalr/"                      SignalR hub connection (StatVar.hubUrl)
 * indexUrl                    BASE + "markets/WorldIndices"          GET, world indices ("Table 0")
 * chartHtmlUrl                BASE + "chart/chart.html"              GET, the chart page loaded in a WebView
 * getChart()                  BASE + "chart/Request"                 JSON envelope, codes 129, 133
 * portfol_url                 BASE + "portfolio/"                    + "Assetwise?ClientCode=..&SelectedValue=summary" (GET)
 * getPortfolio(name)          BASE + "portfolio/" + name             POST JSON with Bearer token ("Portfolio",
 *                                                                    "Dashboard", "ClientTransactions")
 * getPortScripData()          BASE + "portfolio/ScripData"           JSON envelope (scrip details of holdings)
 * basketUrl                   BASE + "basket/"                       web page, + "?brokerToken=..&clientCode=.."
 * analyticUrl                 BASE + "analytic/"                     + "ScripData", JSON envelope 207
 * box(uidSlashToken)          BASE + "box/" + uid + "/" + token      back office web page
 * getLiveFeed()               BASE + "feed/Request"                  JSON envelope, codes 103, 128, 131, 150, 151, 152,
 *                                                                    203, 208
 * getLiveProtBroacCast()      BASE + "broadcast/Request"             JSON envelope, codes 146, 215
 * getScripData()              BASE + "scrip/Request"                 JSON envelope, codes 201, 207, 213, 215, 217
 * getQuotes()                 BASE + "quotes/Request"                JSON envelope, codes 117, 118, 119, 209, 210
 * getUrlGetData()             BASE + "data/Request"                  JSON envelope (market data screens)
 * getStrategy()               BASE + "strategy/Request"              JSON envelope (strategy screens, 132)
 * getFundamental()            BASE + "fundamental/Request"           JSON envelope, codes 3001, 3004
 * getEODReports()             BASE + "eod/Request"                   JSON envelope (122, bulk/block deals)
 * getMarkets()                BASE + "markets/Request"               JSON envelope, code 134
 * getBackOffice()             BASE + "backoffice/"                   + "ClientData.svc/...", "TokenGenerate.svc/..."
 * getBackOfficeLedger()       BASE + "ledger/"                       + "GetLedger/"
 * createFtUrl(link, query)    link + query                           fund transfer pages (links come from DefaultLogin)
 * local(absoluteUrl)          BASE + path and query of absoluteUrl   the literals written in the code, e.g.
 *   "https://www.tradeapp.example/TradeMobiServices_V3/api/GetToken/"  -> BASE + "TradeMobiServices_V3/api/GetToken/"
 *   "https://analytics.tradeapp.example/FundamentalService/api/FS/"    -> BASE + "FundamentalService/api/FS/"
 *   "http://news.tradeapp.example:8080/RNService/api/RN/"              -> BASE + "RNService/api/RN/"
 *   "https://data.tradeapp.example/solr/scrip/"                        -> BASE + "solr/scrip/"
 *   "https://ipo.broker.example:6030/BSEStarMFAPI/BSEStarMFServices.ThirdPartyLogin"
 *                                                                      -> BASE + "BSEStarMFAPI/BSEStarMFServices.ThirdPartyLogin"
 * </pre>
 */
public class Url {

    /**
     * The value of the server_url setting.
     */
    private static final String BASE = MyApplication.getContext().getString(R.string.server_url);

    public static String omneUrl = BASE + "omne/";
    public static String pushUrl = BASE + "push/";
    public static String pnNotiUrl = BASE + "noti/";
    public static String hubUrl = BASE + "signalr/";
    public static String indexUrl = BASE + "markets/WorldIndices";
    public static String chartHtmlUrl = BASE + "chart/chart.html";
    public static String portfol_url = BASE + "portfolio/";
    public static String basketUrl = BASE + "basket/";
    public static String analyticUrl = BASE + "analytic/";

    public static String omneUrl(String path) {
        return omneUrl + path;
    }

    public static String pushReq() {
        return pushUrl + "PushNReq";
    }

    public static String box(String uidToken) {
        return BASE + "box/" + uidToken;
    }

    public static String getLiveFeed() {
        return BASE + "feed/Request";
    }

    public static String getLiveProtBroacCast() {
        return BASE + "broadcast/Request";
    }

    public static String getScripData() {
        return BASE + "scrip/Request";
    }

    public static String getQuotes() {
        return BASE + "quotes/Request";
    }

    public static String getUrlGetData() {
        return BASE + "data/Request";
    }

    public static String getStrategy() {
        return BASE + "strategy/Request";
    }

    public static String getChart() {
        return BASE + "chart/Request";
    }

    public static String getFundamental() {
        return BASE + "fundamental/Request";
    }

    public static String getEODReports() {
        return BASE + "eod/Request";
    }

    public static String getMarkets() {
        return BASE + "markets/Request";
    }

    public static String getPortfolio(String name) {
        return portfol_url + name;
    }

    public static String getPortScripData() {
        return portfol_url + "ScripData";
    }

    public static String getBackOffice() {
        return BASE + "backoffice/";
    }

    public static String getBackOfficeLedger() {
        return BASE + "ledger/";
    }

    /**
     * A fund transfer link from the login reply with its query string, e.g. "?token=..".
     */
    public static String createFtUrl(String link, String query) {
        return link + query;
    }

    /**
     * Keeps the path and query of an address written in the code and takes scheme, host and port
     * from the setting: "https://host:6030/a/b?c=d" gives BASE + "a/b?c=d".
     */
    public static String local(String absoluteUrl) {
        int start = absoluteUrl.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int path = absoluteUrl.indexOf('/', start);
        return path < 0 ? BASE : BASE + absoluteUrl.substring(path + 1);
    }
}
