/*
 * Turns server responses into the app's model objects. The responses come as JSON text, as parsed
 * org.json arrays and objects, or as strings that use carets and pipes as separators. Each public
 * method works on its own: it reads one response and returns a list, a map or a single object.
 * When a read fails, the error goes to the Android log and Crashlytics, and the method returns
 * what it had built so far, so callers get empty or partial results instead of exceptions. The
 * private helpers instanceOfJsonArray and instanceOfJsonObject check the shape of text input
 * before it is parsed. Many readers build the lookup key "secId-seg-exch". They map exchange codes
 * to an exchange and segment pair, and they scale MCX values by a numerator/denominator factor
 * that depends on the static StatVar.mcxInLots flag.
 */
package rs.webrest.com.utility;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rs.webrest.com.Presenter.GetSetSymbolNew;
import rs.webrest.com.getset.GetSet5DDelivery;
import rs.webrest.com.getset.GetSetAccScrip;
import rs.webrest.com.getset.GetSetBankD;
import rs.webrest.com.getset.GetSetBulkBlock;
import rs.webrest.com.getset.GetSetBullBear;
import rs.webrest.com.getset.GetSetCircuitBreakers;
import rs.webrest.com.getset.GetSetCorpAction;
import rs.webrest.com.getset.GetSetDelta;
import rs.webrest.com.getset.GetSetDetailsP;
import rs.webrest.com.getset.GetSetDpAccD;
import rs.webrest.com.getset.GetSetFundamental;
import rs.webrest.com.getset.GetSetFutSymbols;
import rs.webrest.com.getset.GetSetHighLow;
import rs.webrest.com.getset.GetSetHolding;
import rs.webrest.com.getset.GetSetIndex;
import rs.webrest.com.getset.GetSetIndicesNew;
import rs.webrest.com.getset.GetSetLScripWise;
import rs.webrest.com.getset.GetSetLedReport;
import rs.webrest.com.getset.GetSetLongShort;
import rs.webrest.com.getset.GetSetMTFHolding;
import rs.webrest.com.getset.GetSetNeutral;
import rs.webrest.com.getset.GetSetNiftyAnal;
import rs.webrest.com.getset.GetSetNotify;
import rs.webrest.com.getset.GetSetOpenVsHighLow;
import rs.webrest.com.getset.GetSetOptnSymbols;
import rs.webrest.com.getset.GetSetOrderTrail;
import rs.webrest.com.getset.GetSetOrderbook;
import rs.webrest.com.getset.GetSetPCR;
import rs.webrest.com.getset.GetSetPosition;
import rs.webrest.com.getset.GetSetPotentialVolume;
import rs.webrest.com.getset.GetSetQA;
import rs.webrest.com.getset.GetSetResistanceSupport;
import rs.webrest.com.getset.GetSetRiseFall;
import rs.webrest.com.getset.GetSetRnsCount;
import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.getset.GetSetShareHolding;
import rs.webrest.com.getset.GetSetSpreadChanges;
import rs.webrest.com.getset.GetSetSymInfo;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTGL;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.getset.GetSetTL2;
import rs.webrest.com.getset.GetSetTrD;
import rs.webrest.com.getset.GetSetTradeBook;
import rs.webrest.com.getset.GetSetUnusualVolume;
import rs.webrest.com.getset.GetSetValues;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

/**
 * Each method builds fresh result objects on every call, and no call reads state left behind by an
 * earlier one. The only instance state is the TAG string, the esi_master field and the unused qtyS
 * string, so one JsonReader can be reused for many responses.
 */
public class JsonReader {

    /**
     * Log tag for the per-row parse failures in mwScrips, orderbook, tradebook, fetchOrderHistory
     * and positions-related paths that catch and continue instead of aborting.
     */
    String TAG = "utility.JsonReader";
    private String qtyS;
    /**
     * Created with the reader. esiMaster fills the instance it is passed as a parameter, which
     * shadows this field, so this field changes only if a caller passes it in.
     */
    ESI_Master esi_master = new ESI_Master();
    /**
     * Reads the index master array into GetSetSectorIndexMaster entries. Rows with a Type other
     * than "S" or "I" are dropped. A row missing IndexSecId, Name, Type or ExchId throws, which
     * ends the loop; rows added before that row are kept.
     */
    public ArrayList<GetSetSectorIndexMaster> fetchSectorIndexMaster(String response) {
        ArrayList<GetSetSectorIndexMaster> indexArray = new ArrayList<>();

        try {
            // Null, empty text or a top-level object all give an empty list without an exception
            // being logged.
            if (!instanceOfJsonArray(response))
                return indexArray;

            JSONArray array = new JSONArray(response);

            if (array.length() == 0)
                return indexArray;

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                int indexSecId = object.getInt("IndexSecId");
                // Names are trimmed and upper-cased, so " abc index " is stored as "ABC INDEX".
                // Type and ExchId are only trimmed, which is why the check below compares exact
                // upper-case letters.
                String indexName = object.getString("Name").trim().toUpperCase();
                String indxType = object.getString("Type").trim();
                String exch = object.getString("ExchId").trim();
                // Only the "S" and "I" types are kept. A row with Type "X" is read, since its
                // fields must parse, but it adds nothing.
                if (indxType.equals("S") || indxType.equals("I")) {

                    GetSetSectorIndexMaster getset = new GetSetSectorIndexMaster();
                    getset.setIndexSecId(indexSecId);
                    getset.setName(indexName);
                    getset.setType(indxType);
                    getset.setExch(exch);

                    indexArray.add(getset);
                }

            }

        } catch (Exception e) {
            // One catch wraps the whole loop. A failure partway through returns the entries
            // already added, not an empty list.
            Log.e("fetchSectorIndexMaster", e.toString());
            Crashlytics.logException(e);
        }

        return indexArray;
    }


    /**
     * Symbol search accepts either a JSON array of symbol objects or one bare object, and both go
     * through readJsonObjSym. Other text, such as a plain message, gives an empty list.
     */
    public ArrayList<GetSetSymbol> srchSymbol(String response) {
        ArrayList<GetSetSymbol> symArray = new ArrayList<>();

        try {

            if (instanceOfJsonArray(response)) {
                JSONArray array = new JSONArray(response);

                if (array.length() == 0)
                    return symArray;

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    // readJsonObjSym returns null when any required key is missing or has the
                    // wrong type. That one symbol is dropped and the rest of the array is still
                    // read.
                    GetSetSymbol getset = readJsonObjSym(object);
                    if (getset != null)
                        symArray.add(getset);
                }
            } else if (instanceOfJsonObject(response)) {
                JSONObject object = new JSONObject(response);

                GetSetSymbol getset = readJsonObjSym(object);
                if (getset != null)
                    symArray.add(getset);
            }
        } catch (Exception e) {
            Log.e("srchSymbol", e.toString());
            Crashlytics.logException(e);
        }

        return symArray;
    }

    /**
     * Maps one symbol-master object onto a GetSetSymbol. Every key it reads is required, and one
     * missing or mistyped key makes the whole result null, so callers must check for null. The
     * lookup key uses the same "secId-seg-exch" form as the other readers, so quotes can be
     * matched to this symbol.
     */
    public GetSetSymbol readJsonObjSym(JSONObject object) {
        GetSetSymbol getset = null;

        try {
            // The object is created inside the try so that the catch can reset it to null. A
            // half-filled symbol therefore never reaches the caller.
            getset = new GetSetSymbol();

            getset.setExch(object.getString("EXCHANGE_ID"));
            getset.setSeg(object.getString("SEGMENTCODE"));
            getset.setInst(object.getString("INSTRUMENT_NAME"));

            getset.setSecID(object.getString("EXCH_SECURITY_ID"));

            // For segment "E" the long name comes from SYMBOL_NAME and the short name from SYMBOL.
            // Every other segment uses SYMBOL as the long name and TRADING_SYMBOL as the short
            // name. This split needs setSeg to have run first.
            if (getset.getSeg().equalsIgnoreCase("E")) {
                getset.setSymLong(object.getString("SYMBOL_NAME"));
                getset.setSymShort(object.getString("SYMBOL"));
            } else {
                getset.setSymLong(object.getString("SYMBOL"));
                getset.setSymShort(object.getString("TRADING_SYMBOL"));
            }

            getset.setTradeSym(object.getString("TRADING_SYMBOL"));
            getset.setTickSize(object.getDouble("NSE_TICK_SIZE"));

            getset.setlCkt(object.getDouble("LOWER_CURCUIT_LIMIT"));
            getset.setuCkt(object.getDouble("UPPER_CURCUIT_LIMIT"));
            getset.setExpDate(object.getString("EXPIRY_DATE"));
            getset.setLotSize(object.getLong("NSE_REGULAR_LOT"));
            getset.setOptnType(object.getString("OPTION_TYPE"));
            getset.setUnderlying(object.getString("UNDERLYING_SYM"));

            String uSecId = object.getString("UNDERLYING_ASSET");

            // For NCDEX only, a seven-character underlying asset id loses its first three
            // characters. For example, "ABC1234" becomes "1234"; ids of any other length are kept
            // as they are.
            if (uSecId.length() == 7 && getset.getExch().equals("NCDEX"))
                uSecId = uSecId.substring(3);

            getset.setUnderlyingSecID(uSecId);
            getset.setExpiry(object.getString("EXP_DATE"));
            getset.setExpCode(object.getString("EXPIRY_ROW_NO"));
            getset.setLotUnit(object.getString("LOT_UNIT"));
            getset.setMultiplier(object.getLong("MULTIPLIER"));
            // Built from values that have already been set, e.g. secId "1234", segment "E",
            // exchange "NSE" gives "1234-E-NSE".
            getset.setKey(getset.getSecID() + "-" + getset.getSeg() + "-" + getset.getExch());

            String strkPrc = object.getString("STRIKE_PRICE").trim();

            // An empty strike stays empty. Otherwise "#.##" drops trailing zeros and rounds to two
            // places, so "22000.00" becomes "22000" and "101.50" becomes "101.5". A non-numeric
            // strike throws, and the result is null.
            if (!strkPrc.equals(""))
                strkPrc = new DecimalFormat("#.##").format(Double.parseDouble(strkPrc));

            getset.setStrkPrc(strkPrc);
            getset.setGroupSeries(object.getString("GROUP_SERIES_INDICATOR"));
        } catch (Exception e) {
            Log.e("readJsonObjSym", e.toString());
            Crashlytics.logException(e);
            // Any exception sends null back. srchSymbol depends on this to skip bad objects.
            getset = null;
        }

        return getset;
    }

    /**
     * Returns the elements of a JSON array as strings. Nothing checks the shape first, so text
     * that is not an array throws inside the try and gives an empty list.
     */
    public ArrayList<String> readOptnNames(String response) {
        ArrayList<String> optionNames = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(response);

            if (array.length() == 0)
                return optionNames;

            for (int i = 0; i < array.length(); ++i) {
                // Android's JSONArray.getString turns non-string elements into their text, so a
                // number 5 comes back as "5". A JSON null element throws and ends the loop.
                String name = array.getString(i);

                optionNames.add(name);
            }
        } catch (Exception e) {
            Log.e("readOptnNames", e.toString());
            Crashlytics.logException(e);
        }

        return optionNames;
    }

    /**
     * True only when the first JSON value in the text is an array. Null and "" return false before
     * the tokenizer runs, and malformed text is logged and also returns false.
     */
    private boolean instanceOfJsonArray(String response) {
        try {
            if (response == null || response.equals(""))
                return false;

            // JSONTokener.nextValue skips leading whitespace and decides from the first value. The
            // text is tokenized here, and callers then parse it again with new JSONArray.
            Object obj = new JSONTokener(response).nextValue();

            return obj instanceof JSONArray;
        } catch (Exception e) {
            Log.e("instanceOfJsonArray", e.toString());
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Same check as instanceOfJsonArray, but for an object. There is no early test for null or "",
     * so those cases depend on the tokenizer failing and the catch returning false.
     */
    private boolean instanceOfJsonObject(String response) {
        try {
            Object obj = new JSONTokener(response).nextValue();

            return obj instanceof JSONObject;
        } catch (Exception e) {
            Log.e("instanceOfJsonObject", e.toString());
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Reads the touchline JSON array into a map keyed by security id. Each value holds formatted
     * price, change, percent and volume. SEG picks the number of price decimals for the whole
     * response.
     */
    public HashMap<String, GetSetTL> readTl(String response, final String SEG) {
        HashMap<String, GetSetTL> hm = new HashMap<>();

        try {
            // Strips one double quote from each end if present. A response that arrives as a
            // quoted JSON string, "\"[...]\"", becomes "[...]" and can be parsed.
            response = response.replaceAll("^\"|\"$", "");

            DecimalFormat df0;

            // Segment "C" prices and changes get four decimals (1.23456 becomes "1.2346"). Every
            // other segment gets two. The percent change always uses df00 with two decimals.
            if (SEG.equals("C")) {
                df0 = new DecimalFormat("#0.0000");
            } else {
                df0 = new DecimalFormat("#0.00");
            }

            DecimalFormat df00 = new DecimalFormat("#0.00");

            if (instanceOfJsonArray(response) == false) {
                return hm;
            }

            JSONArray array = new JSONArray(response);

            if (array.length() == 0) {
                return hm;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GetSetTL getset = new GetSetTL();

                // SId is the map key. If two rows share an SId, the later row replaces the earlier
                // one.
                String secID = object.getString("SId");
                String tradedQty = object.getString("Vol");
                double ltp = object.getDouble("ltp");
                double chng = object.getDouble("Chg");
                double percChng = object.getDouble("PChg");

                getset.setLtp(df0.format(ltp));
                getset.setChange(df0.format(chng));
                getset.setPercChng(df00.format(percChng));

                if (!tradedQty.equals(null))
                    getset.setVolume(tradedQty);

                hm.put(secID, getset);
            }


        } catch (Exception e) {
            // An exception returns the map built so far. Nothing is written to the Android log on
            // this path.
            Crashlytics.logException(e);
        }

        return hm;
    }

    /**
     * Reads a market-watch array into GetSetSymbol entries. The lower-case exchange code picks the
     * exchange and segment, and rows with an unknown exchange are skipped. Prices are parsed from
     * strings; if any one of them fails, the symbol is still added but without its price fields.
     */
    public ArrayList<GetSetSymbol> mwScrips(String res) {
        ArrayList<GetSetSymbol> array = new ArrayList<>();

        try {
            // The array is parsed before the "no market watch" text is checked. A plain message
            // that is not an array therefore throws here and also ends with an empty list, by way
            // of the outer catch.
            JSONArray jsonArray = new JSONArray(res);

            // Matches in any letter case anywhere in the response text, and returns an empty list.
            if (res.toLowerCase().contains("no market watch") == true)
                return array;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);

                GetSetSymbol symbol = new GetSetSymbol();
                String exch = item.getString("Exchange").trim().toLowerCase();
                // The exchange was lower-cased above, so this matches both "x" and "X". Those rows
                // are skipped before their other fields are read.
                if (exch.equalsIgnoreCase("X"))
                    continue;


                String tradesym = item.getString("TradSym").trim();
                String ltp = item.getString("ltp").trim();
                String percChng = item.getString("PerChange").trim();
                String secID = item.getString("token").trim();
                String trdVolume = item.getString("TradeVolume").trim();
                String change = item.getString("Change").trim();
                String instrument = item.getString("Instrument").trim();
                String expdt = item.getString("expdate").trim();
                String tickSize = item.getString("tcksize").trim();


                // The first switch turns the exchange code into an index, and the second turns the
                // index into an exchange and segment. Codes not listed keep index -1 and reach the
                // default branch, which skips the row.
                int index = -1;
                switch (exch) {
                    case "nse":
                        index = 0;
                        break;

                    case "nfo":
                        index = 1;
                        break;

                    case "cds":
                        index = 2;
                        break;

                    case "bse":
                        index = 3;
                        break;

                    case "mcx":
                        index = 4;
                        break;

                    case "ncdex":
                        index = 5;
                        break;
                }

                String exchange, seg;

                switch (index) {
                    case 0:
                        exchange = "NSE";
                        seg = "E";
                        break;

                    case 1:
                        exchange = "NSE";
                        seg = "D";
                        break;

                    case 2:
                        exchange = "NSE";
                        seg = "C";

                        // From the "cds" exchange only currency futures and options (FUTCUR,
                        // OPTCUR, in any case) are kept. The continue leaves this row without
                        // adding it.
                        if (!(instrument.equalsIgnoreCase("FUTCUR") || instrument.equalsIgnoreCase("OPTCUR")))
                            continue;

                        break;

                    case 3:
                        exchange = "BSE";
                        seg = "E";
                        break;

                    case 4:
                        exchange = "MCX";
                        seg = "M";
                        break;

                    case 5:
                        exchange = "NCDEX";
                        seg = "M";
                        break;

                    default:
                        continue;
                }

                symbol.setExch(exchange);
                symbol.setSeg(seg);
                symbol.setSecID(secID);
                symbol.setInst(instrument);
                // Same "secId-seg-exch" form as readJsonObjSym, e.g. token "500" from "nfo" gives
                // "500-D-NSE".
                symbol.setKey(secID + "-" + seg + "-" + exchange);
                symbol.setExpiry(expdt);
                symbol.setTradeSym(tradesym);
                symbol.setSymShort(tradesym);
                symbol.setSymLong(tradesym);
                symbol.setUnderlying(tradesym);
                if(!seg.equals("E")) {
                    try {
                        long longV = Long.parseLong(expdt) * 1000;
                        Date date = new Date(longV);
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy");
                        sdf.format(date);

                    }catch (Exception e){
                        StatMethod.sendCrashlytics(e);
                    }
                }

                double _ltp, _percChngs, _chng;
                long _trdVolume;
                // All five parses must succeed before any setter runs. A non-numeric tick size,
                // for example, leaves ltp, change, percent and volume at their defaults, but the
                // symbol is still added below.
                try {
                    _ltp = Double.parseDouble(ltp);
                    _chng = Double.parseDouble(change);
                    _percChngs = Double.parseDouble(percChng);
                    _trdVolume = Long.parseLong(trdVolume);
                    Double.parseDouble(tickSize);

                    symbol.setLtp(_ltp);
                    symbol.setChange(_chng);
                    symbol.setPercChng(_percChngs);
                    symbol.setVolume(_trdVolume);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                array.add(symbol);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads an order-book array into GetSetOrderbook entries. Each row has its own try, so one bad
     * row is reported and skipped while the rest are still read. cancelIds lists order numbers
     * that this user cancelled; matching cancelled orders get a message that names the user.
     */
    public ArrayList<GetSetOrderbook> orderbook(JSONArray orderbook, String cancelIds) {
        ArrayList<GetSetOrderbook> array = new ArrayList<>();
        ArrayList<String> cancelOrder;

        try {
            cancelOrder = new ArrayList<>();

            // cancelIds is a comma-separated list, e.g. "101,102" gives two ids. Null or "" leaves
            // the list empty, and then the cancellation check below never runs.
            if(cancelIds!=null && !cancelIds.equals("")) {
                String a[] = cancelIds.split(",");

                for (int m = 0; m < a.length; m++) {
                    cancelOrder.add(a[m]);
                }
            }

            // Reading a row needs every key fetched below. Missing Qty, Fillshares, COPercentage
            // and so on throws, and that row is skipped through the inner catch.
            for (int i = 0; i < orderbook.length(); i++) {
                try {
                    JSONObject obj = orderbook.getJSONObject(i);

                    String TrSym = obj.getString("Trsym").trim();
                    String ValDate = obj.getString("Ordvaldate").trim();
                    String DiscQty = obj.getString("Dscqty").trim();
                    double RefLmtPrice = obj.getDouble("RefLmtPrice");
                    String mktProtn = obj.getString("Mktpro").trim();
                    String Symbol = obj.getString("Scripname").trim();
                    String price = obj.getString("Prc").trim();
                    String qty = obj.getString("Qty").trim();
                    String triggerPrc = obj.getString("Trgprc").trim();
                    double CoPercentage = obj.getDouble("COPercentage");
                    String exchange = obj.getString("Exchange").trim();
                    String exchOrdNo = obj.getString("ExchOrdID").trim();
                    String reqID = obj.getString("RequestID").trim();
                    String scripCode = obj.getString("token").trim();
                    obj.getString("Sym").trim();
                    String OrderType = obj.getString("Prctype").trim();
                    String rejReason = obj.getString("RejReason").trim();
                    String filledQty = obj.getString("Fillshares").trim();
                    String ordrID = obj.getString("Nstordno").trim();
                    String duration = obj.getString("Validity").trim();
                    String bqty = obj.getString("bqty").trim();
                    String status = obj.getString("Status").trim();
                    String Sym_OrdID = obj.getString("SyomOrderId").trim();
                    String transtyp = obj.getString("Trantype").trim();
                    String orderTime = obj.getString("ExchConfrmtime").trim();
                    String pcode = obj.getString("Pcode").trim();
                    String exseg = obj.getString("Exseg").trim();
                    String loggedUserID = obj.getString("user").trim();
                    obj.getString("reporttype").trim();

                    GetSetOrderbook getset = new GetSetOrderbook();

                    // Pending quantity is total minus filled, e.g. Qty "100" and Fillshares "40"
                    // give 60. A non-numeric Qty drops the whole row.
                    long pendingqty = (Long.parseLong(qty) - Long.parseLong(filledQty));

                    // Only "L" and "MKT" (in any case) are renamed, to "Limit" and "Market". Any
                    // other price type, such as a stop-loss code, keeps its original text.
                    int index = -1;
                    switch (OrderType.toLowerCase()) {
                        case "l":
                            index = 0;
                            break;

                        case "mkt":
                            index = 1;
                            break;
                    }

                    switch (index) {
                        case 0:
                            OrderType = "Limit";
                            break;

                        case 1:
                            OrderType = "Market";
                            break;
                    }

                    getset.setSecID(scripCode);

                    getset.setCompanyname(Symbol);
                    getset.setPrice(price);
                    getset.setPendingQty("" + pendingqty);
                    getset.setTotalqty(qty);
                    getset.setDislcosedqty(DiscQty);
                    getset.setMarketprotectionpercentage(mktProtn);
                    getset.setExchangeorderno(exchOrdNo);
                    getset.setTriggerprice(triggerPrc);
                    getset.setRejReason(rejReason);
                    getset.setNestordernumber(ordrID);
                    getset.setProductcode(pcode);

                    getset.setStatus(status);

                    getset.setTradingsymbol(TrSym);
                    getset.setTransactiontype(transtyp);
                    getset.setOrdertype(OrderType);
                    getset.setOrdervalidity(duration);
                    getset.setFilledqty(filledQty);
                    getset.setExseg(exseg);
                    getset.setOrderentrytime(orderTime);
                    getset.setSyomOrderId(Sym_OrdID);
                    getset.setNestOrderReqID(reqID);
                    // A non-empty SyomOrderId marks the order as one leg of a multi-leg order.
                    if(!Sym_OrdID.equals(""))
                        getset.setLeg(true);
                    else
                        getset.setLeg(false);


                    // The validity date is stored only for good-till-date orders and stays unset
                    // for day orders.
                    if (duration.equalsIgnoreCase("gtd")) {
                        getset.setValidDate(ValDate);
                    }

                    // A cancelled order whose order number was passed in cancelIds has its
                    // rejection reason replaced with "Cancelled by User - " and the user field.
                    // The status check is a prefix match in any case.
                    if (cancelOrder.size() > 0) {
                        if (status.toLowerCase().startsWith("cancelled") && cancelOrder.contains(ordrID))
                            getset.setRejReason("Cancelled by User - " + loggedUserID);
                    }

                    if (exchange.equalsIgnoreCase("mcx") || exchange.equalsIgnoreCase("cds")) {
                        if (exchange.equalsIgnoreCase("mcx")) {
                            try {
                                long orderLot = Long.parseLong(bqty);
                                // The MCX factor is (GeneralNumerator / GeneralDenomenator) ×
                                // (PriceNumerator / PriceDenomenator). For example, 1/1 × 100/1 =
                                // 100. A missing or non-numeric part is logged, and the multiplier
                                // is left unset for that order.
                                double conversionfactor=((Double.parseDouble(orderbook.getJSONObject(i).getString("GeneralNumerator"))/Double.parseDouble(orderbook.getJSONObject(i).getString("GeneralDenomenator")))*(Double.parseDouble(orderbook.getJSONObject(i).getString("PriceNumerator"))/Double.parseDouble(orderbook.getJSONObject(i).getString("PriceDenomenator"))));
                                // When quantities are shown in lots, the factor is also multiplied
                                // by the lot size bqty. For example, 100 × 10 gives 1000.
                                if(StatVar.mcxInLots)
                                    conversionfactor*=orderLot;
                                getset.setMultiplier(conversionfactor);
                            } catch (Exception ignored) {
                                Log.e(TAG, ignored.toString());
                            }
                        } else if (exchange.equalsIgnoreCase("cds"))
                            getset.setMultiplier(1000 * 1.00);
                    }

                    // Maps the raw exchange to a display exchange and segment and builds the key
                    // from the token. "nse" keeps the exchange text exactly as received in both
                    // the exchange field and the key. The other codes use fixed upper-case names.
                    switch (exchange.toLowerCase()) {
                        case "nse":
                            getset.setExchange(exchange);
                            getset.setSeg("E");
                            getset.setKey(scripCode + "-E-" + exchange);
                            break;

                        case "nfo":
                            getset.setExchange("NSE");
                            getset.setSeg("D");
                            getset.setKey(scripCode + "-D-NSE");
                            break;

                        case "cds":
                            getset.setExchange("NSE");
                            getset.setSeg("C");
                            getset.setKey(scripCode + "-C-NSE");
                            break;

                        case "bse":
                            getset.setExchange("BSE");
                            getset.setSeg("E");
                            getset.setKey(scripCode + "-E-BSE");
                            break;

                        case "bfo":
                            getset.setExchange("BSE");
                            getset.setSeg("D");
                            getset.setKey(scripCode + "-D-BSE");
                            break;

                        case "mcx":
                            getset.setExchange("MCX");
                            getset.setSeg("M");
                            getset.setKey(scripCode + "-M-MCX");
                            break;

                        case "ncdex":
                            getset.setExchange("NCDEX");
                            getset.setSeg("M");
                            getset.setKey(scripCode + "-M-NCDEX");
                            break;

                        default:
                            // Orders of unknown exchanges are skipped
                            continue;
                    }

                    // Any status containing "after market" in any case marks the order as an
                    // after-market order, "amo".
                    if(status.toLowerCase().contains("after market"))
                        getset.setOrderGenType("amo");

                    getset.setRefLmtPrice(RefLmtPrice);
                    getset.setCoPercentage(CoPercentage);
                    array.add(getset);
                } catch (Exception e) {
                    // Only this row is lost. The loop goes on with the next order.
                    StatMethod.sendCrashlytics(e);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads a trade-book array into GetSetTradeBook entries and works out each trade's value.
     * Unlike orderbook, one try wraps the whole loop, so a row missing a required key ends the
     * reading and returns the trades added before it.
     */
    public ArrayList<GetSetTradeBook> tradebook(JSONArray array) {
        ArrayList<GetSetTradeBook> arrayList = new ArrayList<>(array.length());
        try {
            for (int i = 0; i < array.length(); i++) {
                GetSetTradeBook getset = new GetSetTradeBook();

                JSONObject obj = array.getJSONObject(i);

                String exchange = obj.getString("Exchange").trim();
                String scripOrDerivative = obj.getString("Tsym").trim();
                String product = obj.getString("Pcode").trim();
                String ordrID = obj.getString("Nstordno").trim();
                String buySell = obj.getString("Trantype").trim();
                String tradeID = obj.getString("FillId").trim();
                String symbol = obj.getString("Symbol").trim();
                String tradedQty = obj.getString("Fillqty").trim();
                String price = obj.getString("Price").trim();
                String tradeDate = obj.getString("Filldate").trim();
                String tradeTime = obj.getString("Filltime").trim();
                String exchOrdNum = obj.getString("ExchordID").trim();
                // bqty is optional and defaults to "0". With 0, the lot scaling in the multiplier
                // below is skipped.
                String bqty = "0";

                if (obj.has("bqty"))
                    bqty = obj.getString("bqty").trim();

                getset.setTime(tradeTime);
                getset.setBuySell(buySell);
                getset.setTradeID(tradeID);
                getset.setExchOrdNum(exchOrdNum);
                getset.setTradingSym(scripOrDerivative);
                getset.setCompanyName(symbol);
                getset.setDate(tradeDate);
                getset.setDateTime(tradeDate);
                getset.setPrice(price);
                getset.setNestOrdNum(ordrID);
                getset.setProduct(product);
                getset.setQty(tradedQty);

                double multiplier = 0;

                // The key is built from the Symbol field, not from a token. The "nse" case also
                // puts the exchange text into the key exactly as received. An exchange not listed
                // leaves the exchange and key unset, but the trade is still added.
                switch (exchange.toLowerCase()) {
                    case "nse":
                        getset.setExch("NSE");
                        getset.setKey(symbol + "-E-" + exchange);
                        break;

                    case "nfo":
                        getset.setExch("NSE");
                        getset.setKey(symbol + "-D-NSE");
                        break;

                    case "cds":
                        getset.setExch("NSE");
                        getset.setKey(symbol + "-C-NSE");
                        break;

                    case "bse":
                        getset.setExch("BSE");
                        getset.setKey(symbol + "-E-BSE");
                        break;

                    case "bfo":
                        getset.setExch("BSE");
                        getset.setKey(symbol + "-D-BSE");
                        break;

                    case "mcx":
                        getset.setExch("MCX");
                        getset.setKey(symbol + "-M-MCX");
                        break;

                    case "ncdex":
                        getset.setExch("NCDEX");
                        getset.setKey(symbol + "-M-NCDEX");
                        break;
                }

                // Multiplier for the trade value: the MCX numerator/denominator factor (times bqty
                // when mcxInLots is on and bqty is not 0), or 1000 for "cds". It stays 0 for every
                // other exchange, and 0 means the value is not scaled. Parse failures are ignored
                // silently.
                try {
                    if (exchange.equalsIgnoreCase("mcx")) {
                        long bQty = Long.parseLong(bqty);
                        multiplier=(Double.parseDouble(array.getJSONObject(i).getString("GeneralNumerator"))/Double.parseDouble(array.getJSONObject(i).getString("GeneralDenomenator")))*(Double.parseDouble(array.getJSONObject(i).getString("PriceNumerator"))/Double.parseDouble(array.getJSONObject(i).getString("PriceDenomenator")));

                        if(StatVar.mcxInLots && bQty!=0)
                            multiplier*=bQty;
                    } else if (exchange.equalsIgnoreCase("cds"))
                        multiplier = (1000 * 1.00);

                } catch (Exception ignored) {
                }


                try {
                    // With the || test, an empty price or quantity still reaches the parsers. It
                    // then throws, is logged, and the trade is kept without a value.
                    if (!price.equals("") || !tradedQty.equals("")) {
                        double prc;
                        int qty;

                        prc = Double.parseDouble(price);
                        qty = Integer.parseInt(tradedQty);

                        // A zero price or quantity leaves the trade value unset instead of showing
                        // "0".
                        if (prc != 0 && qty != 0) {
                            double qtyD = qty * 1.0;

                            double tradeValue = (prc * qtyD);

                            if (multiplier != 0) {
                                tradeValue *= multiplier;
                            }

                            // For example, 250.5 × 4 = 1002 gives "1002.00", and with an MCX
                            // multiplier of 100 it gives "100200.00". The "#.00" pattern drops the
                            // leading zero, so 0.5 is shown as ".50".
                            getset.setTradeValue(new DecimalFormat("#.00").format(tradeValue));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                arrayList.add(getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return arrayList;
    }

    /**
     * Reads net positions into GetSetPosition entries. It strips thousands separators from the
     * numeric strings, maps the exchange to an exchange and segment, derives net average prices
     * and sets a value multiplier. One try wraps the loop, so one bad row ends the reading, and
     * earlier positions are kept.
     */
    public ArrayList<GetSetPosition> positions(JSONArray posArray) {
        ArrayList<GetSetPosition> arrayList = new ArrayList<>(posArray.length());

        // df0 holds the price format and is replaced for every row further down. df00 keeps two
        // decimals for amounts.
        DecimalFormat df0 = new DecimalFormat("#0.00");
        DecimalFormat df00 = new DecimalFormat("#0.00");

        try {
            for (int i = 0; i < posArray.length(); i++) {
                JSONObject obj = posArray.getJSONObject(i);

                GetSetPosition getset = new GetSetPosition();

                getset.setType(obj.getString("Type").trim());

                String secID = obj.getString("Token").trim();
                getset.setSecID(secID);
                getset.setTradingSym(obj.getString("Tsym").trim());
                getset.setSymbol(obj.getString("Symbol").trim());
                getset.setExchSeg(obj.getString("Exchangeseg").trim());

                // Commas are removed so that "1,234.50" parses. The result of the parse is thrown
                // away; it only makes sure that a non-numeric LTP throws before the position is
                // used.
                String ltp = obj.getString("LTP").replaceAll(",", "").trim();
                Double.parseDouble(ltp);
                getset.setLtp(ltp);

                getset.setProduct(obj.getString("Pcode").trim());
                getset.setOptnType(obj.getString("Opttype").trim());

                // Same two-step exchange mapping as mwScrips, with "bfo" added as BSE derivatives.
                // Any other exchange is skipped by the default branch.
                String exchange = obj.getString("Exchange").trim().toLowerCase();
                int _index = -1;
                switch (exchange) {
                    case "nse":
                        _index = 0;
                        break;

                    case "nfo":
                        _index = 1;
                        break;

                    case "cds":
                        _index = 2;
                        break;

                    case "bse":
                        _index = 3;
                        break;

                    case "bfo":
                        _index = 4;
                        break;

                    case "mcx":
                        _index = 5;
                        break;

                    case "ncdex":
                        _index = 6;
                        break;
                }

                String exch, seg;

                switch (_index) {
                    case 0:
                        exch = "NSE";
                        seg = "E";
                        break;

                    case 1:
                        exch = "NSE";
                        seg = "D";
                        break;

                    case 2:
                        exch = "NSE";
                        seg = "C";
                        break;

                    case 3:
                        exch = "BSE";
                        seg = "E";
                        break;

                    case 4:
                        exch = "BSE";
                        seg = "D";
                        break;

                    case 5:
                        exch = "MCX";
                        seg = "M";
                        break;

                    case 6:
                        exch = "NCDEX";
                        seg = "M";
                        break;

                    default:
                        continue;
                }

                getset.setKey(secID + "-" + seg + "-" + exch);
                getset.setExchange(exch);
                getset.setSegment(seg);

                // Set for each row, so a currency row uses four decimals and the next equity row
                // goes back to two.
                if (seg.equals("C"))
                    df0 = new DecimalFormat("#0.0000");
                else
                    df0 = new DecimalFormat("#0.00");

                long bLotQty = Long.parseLong(obj.getString("BLQty").replaceAll(",", "").trim());
                getset.setBodLotQty(bLotQty);

                long netQty = Long.parseLong(obj.getString("Netqty").replaceAll(",", "").trim());
                getset.setNetQty(netQty);

                long bQty = Long.parseLong(obj.getString("Bqty").replaceAll(",", "").trim());
                getset.setBuyQty(bQty);

                long sQty = Long.parseLong(obj.getString("Sqty").replaceAll(",", "").trim());
                getset.setSellQty(sQty);

                // A position counts as taken today when it has any buy or sell quantity today. It
                // counts as carried forward, further down, when it has any carried-forward
                // quantity. Both flags can be true.
                if (bQty != 0 || sQty != 0)
                    getset.setIsDay(true);

                long cfBQty = Long.parseLong(obj.getString("CFbuyqty").replaceAll(",", "").trim());
                getset.setCfBQty(cfBQty);

                long cfSQty = Long.parseLong(obj.getString("CFsellqty").replaceAll(",", "").trim());
                getset.setCfSQty(cfSQty);

                long tBQty = (bQty + cfBQty);
                long tSQty = (sQty + cfSQty);

                double dBuyAvg = Double.parseDouble(obj.getString("Buyavgprc").replaceAll(",", "").trim());
                double dBuyVal = Double.parseDouble(obj.getString("Fillbuyamt").replaceAll(",", "").trim());

                getset.setBuyValue(df00.format(dBuyVal));

                double dSellAvg = Double.parseDouble(obj.getString("Sellavgprc").replaceAll(",", "").trim());
                double dSellVal = Double.parseDouble(obj.getString("Fillsellamt").replaceAll(",", "").trim());

                getset.setSellValue(df00.format(dSellVal));

                // Unrealised and realised profit are stored as text. An empty string leaves the
                // field unset instead of storing "".
                String unRelPL = obj.getString("MtoM").replaceAll(",", "").trim();

                if (!unRelPL.equals(""))
                    getset.setUnRealizedPL(unRelPL);

                String realPL = obj.getString("realisedprofitloss").replaceAll(",", "").trim();

                if (!realPL.equals(""))
                    getset.setRealizedPL(realPL);

                String dBuyCFCarry = obj.getString("CFBuyavgprc").replaceAll(",", "").trim();
                String dSellCFWad = obj.getString("CFSellavgprc").replaceAll(",", "").trim();

                double CFBuyAvg = Double.parseDouble(dBuyCFCarry);
                getset.setdCfNetBuyAvg(CFBuyAvg);

                double CFSellAvg = Double.parseDouble(dSellCFWad);
                getset.setdCfNetSellAvg(CFSellAvg);

                getset.setdBuyAvg(dBuyAvg);
                getset.setdSellAvg(dSellAvg);

                double valCFS = Double.parseDouble(obj.getString("FillsellamtCF").replaceAll(",", "").trim());
                double valCFB = Double.parseDouble(obj.getString("FillbuyamtCF").replaceAll(",", "").trim());

                getset.setCfSValue(df00.format(valCFS));
                getset.setCfBValue(df00.format(valCFB));

                if (cfBQty != 0 || cfSQty != 0)
                    getset.setIsCF(true);

                if (seg.equalsIgnoreCase("C")) {
                    tBQty *= 1000;
                    tSQty *= 1000;
                }

                int __index = tBQty == 0 ? 0 : tBQty < 0 ? -1 : 1;
                double FBuyQtyDbl = Double.parseDouble(obj.getString("Fillbuyqty"));
                double CFBuyQtyDbl = Double.parseDouble(obj.getString("CFbuyqty"));

                double FSellQtyDbl = Double.parseDouble(obj.getString("Fillsellqty"));
                double CFSellQtyDbl = Double.parseDouble(obj.getString("CFsellqty"));

                double NetBuyAvg, NetSellAvg;

                // The server's net averages are used when present. Otherwise each side is a
                // quantity-weighted average of the day and carried-forward prices. For example,
                // day buys of 10 at 100 and carried-forward buys of 5 at 130 give (1000 + 650) /
                // 15 = 110.
                if(obj.has("NetBuyavgprc")) {
                    NetBuyAvg = Double.parseDouble(obj.getString("NetBuyavgprc").replaceAll(",", "").trim());
                    NetSellAvg = Double.parseDouble(obj.getString("NetSellavgprc").replaceAll(",", "").trim());
                } else {
                    NetBuyAvg = ((dBuyAvg * FBuyQtyDbl) + (CFBuyAvg * CFBuyQtyDbl)) / (FBuyQtyDbl + CFBuyQtyDbl);
                    NetSellAvg = ((dSellAvg * FSellQtyDbl) + (CFSellQtyDbl * CFSellAvg)) / (FSellQtyDbl + CFSellQtyDbl);
                }

                // With no buys or sells on a side, the fallback divides 0 by 0 and gets NaN. The
                // average is then shown as 0.
                if (Double.isNaN(NetBuyAvg))
                    NetBuyAvg = 0;

                if (Double.isNaN(NetSellAvg))
                    NetSellAvg = 0;

                getset.setAvgBuyPrc(df0.format(NetBuyAvg));
                getset.setAvgSellPrc(df0.format(NetSellAvg));

                String sqoff = obj.getString("sSqrflg").trim();
                String conv = obj.getString("s_NetQtyPosConv").trim();

                // Only an exact "Y" sets the convertible flag or the square-off flag. Any other
                // value leaves the default.
                if (conv.equals("Y"))
                    getset.setConvertible(true);

                if (sqoff.equals("Y"))
                    getset.setSqOff(true);

                getset.setNetAmt(obj.getString("Netamt").trim());
                getset.setBep(obj.getString("BEP").trim());

                // Commodity segment "M" uses the numerator/denominator factor, multiplied by BLQty
                // when mcxInLots is on. Currency segment "C" uses 1000, and every other segment
                // keeps 0.
                double multiplier = 0;

                if (seg.equalsIgnoreCase("M")) {
                    double lotQty = Double.parseDouble(obj.getString("GeneralNumerator"))/Double.parseDouble(obj.getString("GeneralDenomenator"))*(Double.parseDouble(obj.getString("PriceNumerator"))/Double.parseDouble(obj.getString("PriceDenomenator")));
                    if(StatVar.mcxInLots)
                        lotQty*=bLotQty;

                    multiplier = lotQty;
                } else if (seg.equalsIgnoreCase("C")) {
                    multiplier = 1000;
                }

                getset.setMultiplier(multiplier);

                arrayList.add(getset);
            }
        } catch (Exception e) {
            // A failure in any row ends the loop. Positions added before that row are returned.
            Crashlytics.logException(e);
        }

        return arrayList;
    }

    /**
     * Reads an order's history trail into GetSetOrderTrail entries, one per state change. It works
     * out each entry's trade value, and applies the numerator/denominator factor when seg is "M".
     * Each row has its own try, so one bad entry does not stop the rest.
     */
    public ArrayList<GetSetOrderTrail> fetchOrderHistory(JSONArray response, String seg) {
        ArrayList<GetSetOrderTrail> hmOrdTrail = new ArrayList<>();

        try {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject item = response.getJSONObject(i);

                    String qty = item.getString("Qty");
                    String status = item.getString("Status");
                    String sym = item.getString("Trsym");
                    String buySell = item.getString("Action");
                    String priceType = item.getString("Ordtype");
                    String time = item.getString("ExchTimeStamp");
                    String price = item.getString("Prc");
                    String duration = item.getString("duration");
                    String trigPrc = item.getString("triggerprice");
                    item.getString("stat");
                    String dQty = item.getString("disclosedqty");
                    // bqty is optional and defaults to "0", which turns off the lot scaling below.
                    String bQty = "0";

                    if (item.has("bqty"))
                        bQty = item.getString("bqty");

                    GetSetOrderTrail getset = new GetSetOrderTrail();
                    double tradeVal = 0;

                    // Trade value is price × quantity, e.g. 50.25 × 2 = 100.5. A non-numeric price
                    // or quantity is reported and leaves the value at 0.
                    try {
                        long _qty = Long.parseLong(qty);
                        double _price = Double.parseDouble(price);

                        tradeVal = (_price * _qty);
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }

                    // seg is the caller's segment for the whole response, not a field of the row,
                    // so the factor is used for every row or for none.
                    if (seg.equalsIgnoreCase("M")) {
                        try {
                            long  _bQty = Long.parseLong(bQty);
                            double multiplier=(Double.parseDouble(response.getJSONObject(i).getString("GeneralNumerator"))/Double.parseDouble(response.getJSONObject(i).getString("GeneralDenomenator")))*(Double.parseDouble(response.getJSONObject(i).getString("PriceNumerator"))/Double.parseDouble(response.getJSONObject(i).getString("PriceDenomenator")));
                            if(StatVar.mcxInLots && _bQty!=0)
                                multiplier*=_bQty;
                            tradeVal *= multiplier;
                        } catch (Exception ignored) {
                            Log.e(TAG, ignored.toString());
                        }
                    }

                    // Stored as the plain double text, e.g. "100.5" or "0.0", with no fixed
                    // decimals.
                    getset.setTradeVal("" + tradeVal);
                    getset.setQty(qty);
                    getset.setStatus(status);
                    getset.setSymShort(sym);
                    getset.setTime(time);
                    getset.setPrice(price);
                    getset.setBuySell(buySell);
                    getset.setPriceType(priceType);
                    getset.setValidity(duration);
                    getset.setdQty(dQty);
                    getset.setTrigPrc(trigPrc);

                    hmOrdTrail.add(getset);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


        return hmOrdTrail;
    }

    /**
     * Reads forex index rows. Index names ending in "inr" (any case) get four decimals for value
     * and change; all others get two. The percent change always has two decimals.
     */
    public ArrayList<GetSetIndex> fetchForexIndices(String response) {
        DecimalFormat df0 = new DecimalFormat("#0.00");
        ArrayList<GetSetIndex> indexArray = new ArrayList<>();

        try {
            if (!instanceOfJsonArray(response))
                return indexArray;

            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                GetSetIndex getset = new GetSetIndex();
                JSONObject object = array.getJSONObject(i);

                double indexValue = object.getDouble("fIndexValue");
                double perChange = object.getDouble("fPercentChange");
                double change = object.getDouble("fChange");
                String indexName = object.getString("sIndexName").trim();
                int idxId = object.getInt("iIdxId");

                getset.setName(indexName);
                getset.setPer_change(df0.format(perChange));
                getset.setIndexSecId(idxId);

                if (indexName.toLowerCase().endsWith("inr")) {
                    DecimalFormat df1 = new DecimalFormat("#0.0000");

                    getset.setLtp(df1.format(indexValue));
                    getset.setChange(df1.format(change));
                } else {
                    getset.setLtp(df0.format(indexValue));
                    getset.setChange(df0.format(change));
                }

                indexArray.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchIIndices", e.toString());
            Crashlytics.logException(e);
        }

        return indexArray;
    }

    /**
     * Same as fetchForexIndices, but it also stores fLastUpdatedTime, trimmed, as text.
     */
    public ArrayList<GetSetIndex> fetchIIndices(String response) {
        DecimalFormat df0 = new DecimalFormat("#0.00");
        ArrayList<GetSetIndex> indexArray = new ArrayList<>();

        try {
            if (!instanceOfJsonArray(response))
                return indexArray;

            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                GetSetIndex getset = new GetSetIndex();
                JSONObject object = array.getJSONObject(i);

                double indexValue = object.getDouble("fIndexValue");
                double perChange = object.getDouble("fPercentChange");
                double change = object.getDouble("fChange");
                String indexName = object.getString("sIndexName").trim();
                String dateTime = object.getString("fLastUpdatedTime").trim();
                int idxId = object.getInt("iIdxId");

                getset.setName(indexName);
                getset.setPer_change(df0.format(perChange));
                getset.setDate_time(dateTime);
                getset.setIndexSecId(idxId);

                if (indexName.toLowerCase().endsWith("inr")) {
                    DecimalFormat df1 = new DecimalFormat("#0.0000");

                    getset.setLtp(df1.format(indexValue));
                    getset.setChange(df1.format(change));
                } else {
                    getset.setLtp(df0.format(indexValue));
                    getset.setChange(df0.format(change));
                }

                indexArray.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchIIndices", e.toString());
            Crashlytics.logException(e);
        }

        return indexArray;
    }


    /**
     * Reads top gainer and loser broadcast rows into GetSetTGL entries. For non-equity rows the
     * pipe-separated symbol is split into a display name and a subtitle. mode picks the value
     * shown: 0 for the net change, 1 for the percent with " %". Any other mode leaves the value
     * unset.
     */
    public ArrayList<GetSetTGL> fetchTL(String response, int mode) {
        ArrayList<GetSetTGL> hmFlGrs = new ArrayList<>();
        DecimalFormat df0 = new DecimalFormat("#0.00");
        DecimalFormat df00 = new DecimalFormat("#0.00");

        try {
            if (!instanceOfJsonArray(response))
                return hmFlGrs;

            JSONArray array = new JSONArray(response);

            if (array.length() == 0)
                return hmFlGrs;

            for (int i = 0; i < array.length(); i++) {
                GetSetTGL getset = new GetSetTGL();
                JSONObject object = array.getJSONObject(i);
                JSONObject broadcastData = object.getJSONObject("bcastdata");
                JSONObject bHeader = broadcastData.getJSONObject("bHeader");

                String exch = bHeader.getString("ei");
                String seg = bHeader.getString("seg");

                // df00 is reused across rows. After the first "C" row, the four-decimal format
                // stays in use for every later row of the same response.
                if (seg.equalsIgnoreCase("C"))
                    df00 = new DecimalFormat("#0.0000");

                double ltp = broadcastData.getDouble("fLastTradedPrice");
                double chng = broadcastData.getDouble("fNetPriceChange");
                // The percent change comes from the outer object's Tper_change, not from the
                // broadcast data.
                double percChng = object.getDouble("Tper_change");
                int tradedQty = broadcastData.getInt("iVolTradedToday");
                String sym = object.getString("sSymbol");
                String symName = sym;
                String subSym = "";

                int index = -1;
                switch (seg) {
                    case "E":
                        index = 0;
                        break;
                }

                switch (index) {
                    case 0:
                         symName = sym;
                        break;

                    default:
                        String properties[];

                        // Non-equity symbols must have five pipe-separated parts:
                        // name|expiry|strike|type|instrument. "ABC|25JAN|150|CE|OPTSTK" gives name
                        // "ABC", subtitle "25JAN 150.00 CE" and symbol "ABC-25JAN-150.00-CE".
                        // Fewer parts throw and end the whole reading.
                        properties =sym.split("\\|");
                         symName = properties[0].trim();
                        String expiry = properties[1].trim();
                        String strkPrc = properties[2].trim();
                        String type = properties[3].trim();

                        // An instrument starting with "fut" drops strike and type:
                        // "ABC|25JAN|0|XX|FUTSTK" gives subtitle "25JAN FUT" and symbol
                        // "ABC-25JAN-FUT".
                        if (properties[4].trim().toLowerCase().startsWith("fut")) {
                            subSym = expiry + " FUT";
                            sym = symName + "-" + expiry + "-FUT";
                        } else {
                            strkPrc = df00.format(Double.parseDouble(strkPrc));
                            subSym = expiry + " " + strkPrc + " " + type;
                            sym = symName + "-" + expiry + "-" + strkPrc + "-" + type;
                        }

                        break;
                }

                long secID = broadcastData.getLong("iExchSecurityId");

                // Prices are rounded through the text format and parsed back, so 101.236 is stored
                // as 101.24.
                getset.setfLastTradedPrice(Double.parseDouble(df00.format(ltp)));
                getset.setfNetPriceChange(Double.parseDouble(df00.format(chng)));
                getset.setiVolTradedToday(tradedQty);
                getset.setPriceChangeperc(Double.parseDouble(df0.format(percChng)));
                getset.setSymbol(sym);
                getset.setSubSymbol(subSym);
                getset.setSymName(symName);
                getset.setExch(exch);
                getset.setSeg(seg);
                getset.setSecID(secID);

                if (mode == 0) {
                    getset.setValue("" + getset.getfNetPriceChange());
                } else if (mode == 1) {
                    getset.setValue(getset.getPriceChangeperc() + " %");
                }

                hmFlGrs.add(getset);
            }

        } catch (Exception e) {
            Log.e("fetchTL", e.toString());
            Crashlytics.logException(e);
        }

        return hmFlGrs;
    }


    /**
     * Reads broadcast rows into GetSetTGL entries with a symbol, net change and a percent change
     * computed here.
     */
    public ArrayList<GetSetTGL> fetchTL2(String response) {
        ArrayList<GetSetTGL> hmFlGrs = new ArrayList<>();
        DecimalFormat df0 = new DecimalFormat("#0.00");

        try {
            if (!instanceOfJsonArray(response))
                return hmFlGrs;

            JSONArray array = new JSONArray(response);

            if (array.length() == 0)
                return hmFlGrs;

            // Reads exactly the first four elements. An array shorter than four throws at the
            // missing index, and the entries already added are returned.
            for (int i = 0; i < 4; i++) {
                GetSetTGL getset = new GetSetTGL();
                JSONObject object = array.getJSONObject(i);
                JSONObject broadcastData = object.getJSONObject("bcastdata");

                double chng = broadcastData.getDouble("fNetPriceChange");
                double closePrice = broadcastData.getDouble("fClosePrice");

                String sym = object.getString("sSymbol");

                // Pipes become dashes, e.g. "ABC|25JAN|FUT" becomes "ABC-25JAN-FUT".
                if (sym.contains("|"))
                    sym = sym.replaceAll("\\|", "-");

                // Percent is change / close × 100, e.g. 5 / 200 × 100 = 2.5. A zero close leaves
                // the percent unset instead of dividing by zero.
                if (closePrice != 0) {
                    double perChngLocal = (chng / closePrice) * 100;
                    getset.setPriceChangeperc(Double.parseDouble(df0.format(perChngLocal)));
                }

                getset.setfNetPriceChange(Double.parseDouble(df0.format(chng)));
                getset.setSymbol(sym);

                hmFlGrs.add(getset);
            }

        } catch (Exception e) {
            Log.e("fetchTL2", e.toString());
            Crashlytics.logException(e);
        }

        return hmFlGrs;
    }

    /**
     * Copies corporate-action rows field by field as text. One row missing a key ends the loop,
     * and earlier rows are kept.
     */
    public ArrayList<GetSetCorpAction> corpAction(String response){
        ArrayList<GetSetCorpAction> corpActionArray=new ArrayList<>();
        try {
            if(!instanceOfJsonArray(response))
                return corpActionArray;

            JSONArray array=new JSONArray(response);
            for(int i=0;i<array.length();i++){
                JSONObject jsonObject=array.getJSONObject(i);
                GetSetCorpAction getSetCorpAction=new GetSetCorpAction();
                getSetCorpAction.setExpDate(jsonObject.getString("Exp_Date"));
                getSetCorpAction.setPurpose(jsonObject.getString("Purpose"));
                getSetCorpAction.setRecordDate(jsonObject.getString("Recorded_Date"));
                getSetCorpAction.setSymbol(jsonObject.getString("Symbol"));

                corpActionArray.add(getSetCorpAction);
            }
        } catch (Exception e){
            Log.e("corpAction",e.toString());
            Crashlytics.logException(e);
        }

        return corpActionArray;
    }

    /**
     * Copies bulk and block deal rows as text fields. As in corpAction, the first incomplete row
     * stops the reading.
     */
    public ArrayList<GetSetBulkBlock> fetchBulkBlock(String response){
        ArrayList<GetSetBulkBlock> bulkBlockArray=new ArrayList<>();
        try {
            if(!instanceOfJsonArray(response))
                return bulkBlockArray;

            JSONArray array=new JSONArray(response);

            for(int i=0;i<array.length();i++){
                GetSetBulkBlock getSetBulkBlock=new GetSetBulkBlock();
                JSONObject object=array.getJSONObject(i);
                getSetBulkBlock.setExch(object.getString("Exch"));
                getSetBulkBlock.setSymbol(object.getString("Symbol"));
                getSetBulkBlock.setClient_Name(object.getString("Client_Name"));
                getSetBulkBlock.setBuy_Sell(object.getString("Buy_Sell"));
                getSetBulkBlock.setQuantity(object.getString("Quantity"));
                getSetBulkBlock.setTradedPrice(object.getString("TradedPrice"));

                bulkBlockArray.add(getSetBulkBlock);
            }
        }catch (Exception e){
            Log.e("fetchBulkBlock",e.toString());
            Crashlytics.logException(e);
        }

        return bulkBlockArray;
    }

    /**
     * Reads notification rows. The "dt" value is split at spaces into a date part and a time part.
     */
    public ArrayList<GetSetNotify> fetchNotificatns(String response) {
        ArrayList<GetSetNotify> arrayList = new ArrayList<>();

        try {
            if (instanceOfJsonArray(response) == false) {
                return arrayList;
            }

            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GetSetNotify getset = new GetSetNotify();

                getset.setMessage(object.getString("msg"));
                String dateTime = object.getString("dt").trim();

                // Only the first two space-separated tokens are kept, as date and time. A value
                // with no space is stored as the date, and the time is left unset.
                if (dateTime.contains(" ")) {
                    String s[] = dateTime.split(" ");

                    getset.setDate(s[0]);
                    getset.setTime(s[1]);
                } else
                    getset.setDate(dateTime);

                arrayList.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchNotificatns", e.toString());
            Crashlytics.logException(e);
        }

        return arrayList;
    }

    /**
     * Copies index rows with no formatting. Value, change and percent are kept as the server's
     * text.
     */
    public ArrayList<GetSetIndex> fetchIndices(String response) {
        ArrayList<GetSetIndex> indexArray = new ArrayList<>();

        try {
            if (!instanceOfJsonArray(response))
                return indexArray;

            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GetSetIndex getset = new GetSetIndex();

                String indexValue = object.getString("IndexVal");
                String percChng = object.getString("PerValChange");
                String chng = object.getString("TotNetChange");

                getset.setName(object.getString("IndexName"));
                getset.setChange(chng);
                getset.setPer_change(percChng);
                getset.setLtp(indexValue);

                indexArray.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchIndices", e.toString());
            Crashlytics.logException(e);
        }

        return indexArray;
    }

    /**
     * Reads global indices from the array under "Table 0" of a top-level object and works out each
     * index's change.
     */
    public ArrayList<GetSetIndex> fetchGlobalIndices(String response) {
        DecimalFormat df0 = new DecimalFormat("0.00");
        ArrayList<GetSetIndex> indexArray = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            // The key has a space in it, "Table 0"; a response without it throws and gives an
            // empty list.
            JSONArray array = jsonObject.getJSONArray("Table 0");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GetSetIndex getset = new GetSetIndex();

                String indexValue = object.getString("LastTraded");
                String percChng = object.getString("pchange");
                String prevClose = object.getString("PrevClose");
                String idxName = object.getString("Index_name");

                // Change is last traded minus previous close, e.g. 105.5 − 100 = 5.5, shown as
                // "5.50". The server's percent change is kept as text.
                double chng = Double.parseDouble(indexValue) - Double.parseDouble(prevClose);

                getset.setName(idxName);
                getset.setChange(df0.format(chng));
                getset.setPer_change(percChng);
                getset.setLtp(indexValue);

                indexArray.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchIndices", e.toString());
            Crashlytics.logException(e);
        }

        return indexArray;
    }

    /**
     * Reads sector or index breadth rows: advances, declines, net, market cap and volume. Rows
     * with no breadth data, and the aggregate row, are left out.
     */
    public ArrayList<GetSetIndicesNew> fetchIndicesNew(String response) {
        DecimalFormat df0 = new DecimalFormat("#0.00");
        ArrayList<GetSetIndicesNew> indexArray = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                double percChng = object.getDouble("PChng");
                double mCap = object.getDouble("MCap");
                int adv = object.getInt("Adv");
                int dec = object.getInt("Dec");
                int net = object.getInt("Net");
                long tVol = object.getLong("TVol");

                String name = object.getString("Name");

                GetSetIndicesNew getset = new GetSetIndicesNew();

                // Skips a row when advances, declines and net are all zero, or when the name is
                // "all" (any case). The row's numbers are still read first, so they must parse.
                if ((adv == 0 && dec == 0 && net == 0) || name.equalsIgnoreCase("all"))
                    continue;

                getset.setpChange(Double.parseDouble(df0.format(percChng)));
                getset.setmCap(df0.format(mCap));
                getset.setAdv(adv);
                getset.setDec(dec);
                getset.setNet(net);
                getset.setVol(tVol);
                getset.setName(name);

                indexArray.add(getset);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            Crashlytics.logException(e);
        }

        return indexArray;
    }

    /**
     * Reads one full quote object into a map with a single entry, keyed "secId-seg-exch". The
     * entry holds touchline prices, market depth, period highs and lows, circuit limits, pivot
     * levels, open interest and trade value. Any missing key leaves the map empty, because the
     * entry is only put in at the end.
     */
    public HashMap<String, GetSetValues> readAllData(JSONObject jsonObject) {
        HashMap<String, GetSetValues> hm = new HashMap<>();

        DecimalFormat df0 = new DecimalFormat("#0.00");

        try {
            JSONObject broadcastData = jsonObject.getJSONObject("Bcastdata");
            DecimalFormat df00 = new DecimalFormat("#0.00");

            GetSetValues getset = new GetSetValues();
            String exch = broadcastData.getJSONObject("bHeader").getString("ei");
            String seg = broadcastData.getJSONObject("bHeader").getString("seg");

            // Segment "C" prices use four decimals, e.g. 83.12345 becomes "83.1235". All others
            // use two.
            if (seg.equalsIgnoreCase("C"))
                df00 = new DecimalFormat("#0.0000");

            double ltp = broadcastData.getDouble("fLastTradedPrice");
            double close = broadcastData.getDouble("fClosePrice");
            double change = broadcastData.getDouble("fNetPriceChange");
            double open = broadcastData.getDouble("fOpenPrice"); //Todays Open
            double high = broadcastData.getDouble("fHighPrice"); //Todays High
            double low = broadcastData.getDouble("fLowPrice"); //Todays Low
            double atp = broadcastData.getDouble("fAverageTradePrice");
            int qtyTraded = broadcastData.getInt("iLastTradeQty"); // LTQ
            String ltt = broadcastData.getString("sLastTradeTime");
            String tradedQty = broadcastData.getString("iVolTradedToday");
            // The percent is first rounded to two places with df0 and then formatted with df00.
            // For segment "C", 1.23 is shown as "1.2300".
            double percChng = Double.parseDouble(df0.format(jsonObject.getDouble("Tper_change")));

            String secID = broadcastData.getString("iExchSecurityId");

            String key = secID + "-" + seg + "-" + exch;

            getset.setLast_trade_qty(String.valueOf(qtyTraded));
            getset.setLtp(df00.format(ltp));
            getset.setPercChng(df00.format(percChng));
            getset.setVolume(tradedQty);
            getset.setChange(df00.format(change));
            getset.setClose(df00.format(close));
            getset.setOpen(df00.format(open));

            getset.setAtp(df00.format(atp));
            getset.setHigh(df00.format(high));
            getset.setLow(df00.format(low));

            getset.setLtt(ltt);

            // One slot per depth level, in the server's order. Ask and bid arrays are filled at
            // the same index, so level j of every array belongs to the same row of "submbp".
            JSONArray depthArray = broadcastData.getJSONArray("submbp");

            String askPrice[], askQty[], bidPrice[], bidQty[], ask_ordNos[], bid_ordNos[];

            askPrice = new String[depthArray.length()];
            askQty = new String[depthArray.length()];
            bidPrice = new String[depthArray.length()];
            bidQty = new String[depthArray.length()];
            ask_ordNos = new String[depthArray.length()];
            bid_ordNos = new String[depthArray.length()];

            for (int j = 0; j < depthArray.length(); j++) {
                JSONObject depthObj = depthArray.getJSONObject(j);
                String _bid_qty = depthObj.getString("iBuyqty");
                String _ask_qty = depthObj.getString("iSellqty");
                double _bid_price = depthObj.getDouble("fBuyprice");
                double _ask_price = depthObj.getDouble("fSellprice");

                String ask_ordNo = depthObj.getString("iSellordno");
                String bid_ordNo = depthObj.getString("iBuyordno");

                askPrice[j] = df00.format(_ask_price);
                askQty[j] = _ask_qty;
                bidPrice[j] = df00.format(_bid_price);
                bidQty[j] = _bid_qty;

                bid_ordNos[j] = bid_ordNo;
                ask_ordNos[j] = ask_ordNo;
            }

            getset.setApArray(askPrice);
            getset.setAqArray(askQty);
            getset.setBpArray(bidPrice);
            getset.setBqArray(bidQty);

            getset.setaOrdArray(ask_ordNos);
            getset.setbOrdArray(bid_ordNos);

            String totalBuyQty = broadcastData.getString("iTotalBuyQty");
            String totalSellQty = broadcastData.getString("iTotalSellQty");

            getset.setTotalBuy(totalBuyQty);
            getset.setTotalSell(totalSellQty);

            double _52WHigh = jsonObject.getDouble("_52WeekHigh");
            double _52WLow = jsonObject.getDouble("_52WeekLow");
            double monthLow = jsonObject.getDouble("MonthLow");
            double monthHigh = jsonObject.getDouble("MonthHigh");
            double weekLow = jsonObject.getDouble("_1WeekLow");
            double weekHigh = jsonObject.getDouble("_1WeekHigh");
            double twoWeekLow = jsonObject.getDouble("_2WeekLow");
            double twoWeekHigh = jsonObject.getDouble("_2WeekHigh");

            double lCkt = jsonObject.getDouble("LowerCircut");
            double uCkt = jsonObject.getDouble("UpperCircut");

            double R1 = jsonObject.getDouble("R1");
            double R2 = jsonObject.getDouble("R2");
            double R3 = jsonObject.getDouble("R3");
            double pivot = jsonObject.getDouble("PivotPoint");
            double S1 = jsonObject.getDouble("S1");
            double S2 = jsonObject.getDouble("S2");
            double S3 = jsonObject.getDouble("S3");

            // Read as a long and turned into text, so a fractional OI value is cut to its whole
            // part.
            String tOI = "" + jsonObject.getLong("OI");

            getset.setR1(df00.format(R1));
            getset.setR2(df00.format(R2));
            getset.setR3(df00.format(R3));

            getset.setPivot(df00.format(pivot));

            getset.setS1(df00.format(S1));
            getset.setS2(df00.format(S2));
            getset.setS3(df00.format(S3));

            getset.setlCkt(df00.format(lCkt));
            getset.setuCkt(df00.format(uCkt));

            getset.setYrHigh(df00.format(_52WHigh));
            getset.setYrLow(df00.format(_52WLow));

            getset.setMonthLow(df00.format(monthLow));
            getset.setMonthHigh(df00.format(monthHigh));

            getset.setWeekLow(df00.format(weekLow));
            getset.setWeekHigh(df00.format(weekHigh));

            getset.setTwoWeekLow(df00.format(twoWeekLow));
            getset.setTwoWeekHigh(df00.format(twoWeekHigh));

            getset.setOi(tOI);

            // The last-update time is optional and left unset when missing.
            if (broadcastData.has("sLastUpdateTime"))
                getset.setLut(broadcastData.getString("sLastUpdateTime"));

            double tradeValue;

            // Trade value is average price × volume / 100000, e.g. 250 × 40000 / 100000 = 100,
            // shown as "100.00".
            double voldbl = Long.parseLong(tradedQty) * 1.00;

            tradeValue = (atp * voldbl) / 100000;

            getset.setTradeValue("" + df00.format(tradeValue));

            hm.put(key, getset);
        } catch (Exception e) {
            Log.e("readAllData", e.toString());
            Crashlytics.logException(e);
        }
        return hm;
    }

    /**
     * Reads an option chain into a GetSetOptnSymbols, using the "CE" array for calls and the "PE"
     * array for puts. Both arrays are sized before they are filled, and createAllDataArray runs
     * only after both are filled. If a row fails, the object is returned partly filled and
     * createAllDataArray is not called.
     */
    public GetSetOptnSymbols fetchSymOptnData(JSONObject jsonObject) {
        GetSetOptnSymbols getset = new GetSetOptnSymbols();

        DecimalFormat df0 = new DecimalFormat("#0.00");
        DecimalFormat df00 = new DecimalFormat("#0.00");

        try {
            JSONArray ce = jsonObject.getJSONArray("CE");
            JSONArray pe = jsonObject.getJSONArray("PE");

            // Both arrays are sized from the response before any entry is set. setDataObj then
            // writes index i of the call or put array, chosen by the boolean.
            getset.createArray(ce.length(), true);
            getset.createArray(pe.length(), false);

            for (int i = 0; i < ce.length(); i++) {
                JSONObject object = ce.getJSONObject(i);

                GetSetOptnSymbols.GetSetOptData obj = getset.createDataObj();

                String exch = object.getString("Xch");
                String seg = object.getString("Seg");
                String secId = object.getString("SId");
                String key = secId + "-" + seg + "-" + exch;

                // df0 is shared by the call and put loops. After one "C" row, later strikes and
                // prices in both loops use four decimals.
                if (seg.equalsIgnoreCase("C"))
                    df0 = new DecimalFormat("#0.0000");

                String ltp = df0.format(object.getDouble("Ltp"));
                String vol = object.getString("Vol");
                String strkPrc = df0.format(object.getDouble("Stk"));
                String opnTyp = object.getString("OP");
                String ioFlg = object.getString("OPFlg");
                // OI is divided by 100000 and shown with two decimals, e.g. 2500000 gives "25.00".
                String oi = df00.format(object.getDouble("OI") / 100000.0);

                obj.setExch(exch);
                obj.setSecID(secId);
                obj.setSeg(seg);
                obj.setKey(key);
                obj.setLtp(ltp);
                obj.setVolume(vol);
                obj.setOi(oi);
                obj.setStrkPrc(strkPrc);

                obj.setOptType(opnTyp);
                obj.setIoFlag(ioFlg);

                getset.setDataObj(i, obj, true);
            }

            for (int i = 0; i < pe.length(); i++) {
                JSONObject object = pe.getJSONObject(i);

                GetSetOptnSymbols.GetSetOptData obj = getset.createDataObj();

                String exch = object.getString("Xch");
                String seg = object.getString("Seg");
                String secId = object.getString("SId");
                String key = secId + "-" + seg + "-" + exch;

                if (seg.equalsIgnoreCase("C"))
                    df0 = new DecimalFormat("#0.0000");

                String ltp = df0.format(object.getDouble("Ltp"));
                String vol = object.getString("Vol");
                String strkPrc = df0.format(object.getDouble("Stk"));
                String opnTyp = object.getString("OP");
                String ioFlg = object.getString("OPFlg");
                String oi = df00.format(object.getDouble("OI") / 100000.0);

                obj.setExch(exch);
                obj.setSecID(secId);
                obj.setSeg(seg);
                obj.setKey(key);
                obj.setLtp(ltp);
                obj.setVolume(vol);
                obj.setOi(oi);
                obj.setStrkPrc(strkPrc);

                obj.setOptType(opnTyp);
                obj.setIoFlag(ioFlg);

                getset.setDataObj(i, obj, false);
            }

            // Runs only after both loops have finished, so it sees every call and put entry.
            getset.createAllDataArray();
        } catch (Exception e) {
            Log.e("fetchSymOptnData", e.toString());
            Crashlytics.logException(e);
        }

        return getset;
    }

    /**
     * Reads a futures chain: the spot price and volume, then one entry per contract in the "Fut"
     * array. The spot fields are set first, so a failure later still returns them.
     */
    public GetSetFutSymbols fetchSymFutData(JSONObject jsonObject) {
        DecimalFormat df0 = new DecimalFormat("#0.00");
        DecimalFormat df00 = new DecimalFormat("#0.00");

        GetSetFutSymbols getset = new GetSetFutSymbols();

        try {
            String spotV = jsonObject.getString("SpotV");
            double spotP = jsonObject.getDouble("SpotP");

            getset.setSpotPrc(df0.format(spotP));
            getset.setSpotVol(spotV);

            // The null check covers a JSON-null "Fut" from get. A missing "Fut" key makes get
            // throw instead, which ends in the catch with only the spot fields set.
            Object object = jsonObject.get("Fut");

            if (object == null)
                return getset;

            JSONArray futures = (JSONArray) object;
            // The cast needs "Fut" to be an array. Any other type throws ClassCastException, which
            // the general catch also handles.
            getset.createArray(futures.length());

            for (int i = 0; i < futures.length(); i++) {
                JSONObject futuresJsonObject = futures.getJSONObject(i);

                String secID = futuresJsonObject.getString("SId");
                String seg = futuresJsonObject.getString("Seg");
                String exch = futuresJsonObject.getString("Xch");
                String key = secID + "-" + seg + "-" + exch;

                if (seg.equalsIgnoreCase("C"))
                    df0 = new DecimalFormat("#0.0000");

                String ltp = df0.format(futuresJsonObject.getDouble("Ltp"));
                String percChng = df0.format(futuresJsonObject.getDouble("PC"));
                String tradedQty = futuresJsonObject.getString("Vol").trim();
                String expDate = futuresJsonObject.getString("exp").trim();
                String expCode = futuresJsonObject.getString("ExpCd").trim();
                // Same OI scaling as the option chain: divide by 100000 and show two decimals.
                String oi = df00.format(futuresJsonObject.getDouble("OI") / 100000.0);

                GetSetFutSymbols.GetSetFutData getsetData = getset.createDataObj();

                getsetData.setExch(exch);
                getsetData.setSecID(secID);
                getsetData.setSeg(seg);
                getsetData.setKey(key);
                getsetData.setLtp(ltp);
                getsetData.setPercChng(percChng);
                getsetData.setVolume(tradedQty);
                getsetData.setExpDate(expDate);

                getsetData.setOi(oi);
                getsetData.setExpCode(expCode);

                getset.setDataObj(i, getsetData);
            }
        } catch (Exception e) {
            Log.e("fetchSymFutData", e.toString());
            Crashlytics.logException(e);
        }

        return getset;
    }

    /**
     * Reads put-call ratio rows from the "CE" array. The expiry codes "1", "2" and "3" become
     * "Near", "Next" and "Far"; any other code is kept as it is.
     */
    public ArrayList<GetSetPCR> fetchPCR(JSONObject jsonObject) {
        ArrayList<GetSetPCR> arrPCR = new ArrayList<GetSetPCR>();

        try {
            JSONArray ce = jsonObject.getJSONArray("CE");

            for (int i = 0; i < ce.length(); i++) {
                GetSetPCR getset = new GetSetPCR();

                JSONObject object = ce.getJSONObject(i);

                long cOI = object.getLong("OIC");
                long pOI = object.getLong("OIP");
                double pcRatio = object.getDouble("Rto");
                String expiry = object.getString("exp");

                if (expiry.equals("1")) expiry = "Near";
                else if (expiry.equals("2")) expiry = "Next";
                else if (expiry.equals("3")) expiry = "Far";

                getset.setExpiry(expiry);
                getset.setcOI(cOI);
                getset.setpOI(pOI);
                getset.setPcRatio(pcRatio);

                arrPCR.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchPCR", e.toString());
            Crashlytics.logException(e);
        }

        return arrPCR;
    }

    /**
     * Reads delivery history rows. The closing price is optional.
     */
    public ArrayList<GetSet5DDelivery> fetchDelivery(JSONArray response) {
        ArrayList<GetSet5DDelivery> arrGetSet5DDelieverys = new ArrayList<>();

        try {
            if (response.length() == 0)
                return arrGetSet5DDelieverys;

            DecimalFormat df0 = new DecimalFormat("#0.00");

            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonObject = response.getJSONObject(i);

                String vol = jsonObject.getString("Vol");
                String del = jsonObject.getString("Del");
                String date = jsonObject.getString("Dt");
                double percentage = jsonObject.getDouble("PerChng");

                GetSet5DDelivery getset = new GetSet5DDelivery();
                getset.setDate(date);
                getset.setDelivery(del);
                getset.setPercent(percentage);
                getset.setVolume(vol);

                // Price is present only in some responses. Without it, the close price stays
                // unset.
                if (jsonObject.has("Price"))
                    getset.setClosePrc(df0.format(jsonObject.getDouble("Price")));

                arrGetSet5DDelieverys.add(getset);
            }

        } catch (Exception e) {
            Log.e("fetchDelivery", e.toString());
            Crashlytics.logException(e);
        }

        return arrGetSet5DDelieverys;
    }

    /**
     * Builds two parallel comma-separated strings from a scan result: one of labels and one of
     * directions, "1" for up, "0" for down and "N" for none. Returns null when the text is not a
     * JSON object. If a read throws, whatever was built up to then is returned.
     */
    public String[] fetchScanStrat(String res) {
        String strategyName = "";
        String strategyType = "";

        try {
            if (!instanceOfJsonObject(res))
                return null;

            JSONObject object = new JSONObject(res);

            double PC = object.getDouble("PerChng");
            String CF = object.getString("CF").toUpperCase();
            String _52WMail = object.getString("_52").toUpperCase();
            String _3MMail = object.getString("_3M").toUpperCase();
            String _1MMail = object.getString("_1M").toUpperCase();
            String _2WMail = object.getString("_2W").toUpperCase();
            String _1WMail = object.getString("_1W").toUpperCase();
            String ONEDMail = object.getString("Day").toUpperCase();
            int RnS = object.getInt("RnS");
            // PF and UF arrive as text and are parsed as ints. A non-numeric value throws, and the
            // partial pair built up to that point is returned.
            int flagPriceVol = Integer.parseInt(object.getString("PF"));
            int flagWeekUsual = Integer.parseInt(object.getString("UF"));

            int index = -1;

            // The circuit flag is added first, with a leading comma. Every later flag is put in
            // front of the string, so the final order is UF, PF, RnS, 1D, 1W, 2W, 1M, 3M, 52W, CF.
            switch (CF) {
                case "H":
                    index = 0;
                    break;

                case "L":
                    index = 1;
                    break;

                case "N":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    strategyName += ",UC";
                    strategyType += ",1";
                    break;

                case 1:
                    strategyName += ",LC";
                    strategyType += ",0";
                    break;

                case 2:
                    strategyName += ",N";
                    strategyType += ",N";
                    break;
            }

            // Each period flag follows the same rule. "H" adds its label with "1", "L" adds the
            // label with "0", and "N" adds "N" to both strings. Any other value adds nothing, so
            // that position is missing from both strings.
            index = -1;

            switch (_52WMail) {
                case "H":
                    index = 0;
                    break;

                case "L":
                    index = 1;
                    break;

                case "N":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    strategyName = ",52W" + strategyName;
                    strategyType = ",1" + strategyType;
                    break;

                case 1:
                    strategyName = ",52W" + strategyName;
                    strategyType = ",0" + strategyType;
                    break;

                case 2:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;
            }

            index = -1;

            switch (_3MMail) {
                case "H":
                    index = 0;
                    break;

                case "L":
                    index = 1;
                    break;

                case "N":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    strategyName = ",3M" + strategyName;
                    strategyType = ",1" + strategyType;
                    break;

                case 1:
                    strategyName = ",3M" + strategyName;
                    strategyType = ",0" + strategyType;
                    break;

                case 2:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;
            }

            index = -1;

            switch (_1MMail) {
                case "H":
                    index = 0;
                    break;

                case "L":
                    index = 1;
                    break;

                case "N":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    strategyName = ",1M" + strategyName;
                    strategyType = ",1" + strategyType;
                    break;

                case 1:
                    strategyName = ",1M" + strategyName;
                    strategyType = ",0" + strategyType;
                    break;

                case 2:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;
            }

            index = -1;

            switch (_2WMail) {
                case "H":
                    index = 0;
                    break;

                case "L":
                    index = 1;
                    break;

                case "N":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    strategyName = ",2W" + strategyName;
                    strategyType = ",1" + strategyType;
                    break;

                case 1:
                    strategyName = ",2W" + strategyName;
                    strategyType = ",0" + strategyType;
                    break;

                case 2:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;
            }

            index = -1;

            switch (_1WMail) {
                case "H":
                    index = 0;
                    break;

                case "L":
                    index = 1;
                    break;

                case "N":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    strategyName = ",1W" + strategyName;
                    strategyType = ",1" + strategyType;
                    break;

                case 1:
                    strategyName = ",1W" + strategyName;
                    strategyType = ",0" + strategyType;
                    break;

                case 2:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;
            }

            index = -1;

            switch (ONEDMail) {
                case "H":
                    index = 0;
                    break;

                case "L":
                    index = 1;
                    break;

                case "N":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    strategyName = ",1D" + strategyName;
                    strategyType = ",1" + strategyType;
                    break;

                case 1:
                    strategyName = ",1D" + strategyName;
                    strategyType = ",0" + strategyType;
                    break;

                case 2:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;
            }

            // RnS 1 to 3 add S1 to S3 when the percent change is negative and R1 to R3 when it is
            // positive, with "0" or "1" as the direction. A zero change or RnS 0 adds "N". Other
            // RnS values add nothing.
            switch (RnS) {
                case 0:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;

                case 1:
                    if (PC < 0) {
                        strategyName = ",S1" + strategyName;
                        strategyType = ",0" + strategyType;
                    } else if (PC > 0) {
                        strategyName = ",R1" + strategyName;
                        strategyType = ",1" + strategyType;
                    } else {
                        strategyName = ",N" + strategyName;
                        strategyType = ",N" + strategyType;
                    }

                    break;

                case 2:
                    if (PC < 0) {
                        strategyName = ",S2" + strategyName;
                        strategyType = ",0" + strategyType;
                    } else if (PC > 0) {
                        strategyName = ",R2" + strategyName;
                        strategyType = ",1" + strategyType;
                    } else {
                        strategyName = ",N" + strategyName;
                        strategyType = ",N" + strategyType;
                    }
                    break;

                case 3:
                    if (PC < 0) {
                        strategyName = ",S3" + strategyName;
                        strategyType = ",0" + strategyType;
                    } else if (PC > 0) {
                        strategyName = ",R3" + strategyName;
                        strategyType = ",1" + strategyType;
                    } else {
                        strategyName = ",N" + strategyName;
                        strategyType = ",N" + strategyType;
                    }
                    break;
            }

            switch (flagPriceVol) {
                case 0:
                    strategyName = ",N" + strategyName;
                    strategyType = ",N" + strategyType;
                    break;

                case 1:
                    strategyName = ",PV" + strategyName;
                    strategyType = ",1" + strategyType;
                    break;
            }

            // Added last and without a comma, so it becomes the start of the string. For example,
            // UF 5, PF 1, RnS 2 with PC −0.8, Day "L" and every other flag "N" give
            // "1WU,PV,S2,1D,N,N,N,N,N,N" and "1,1,0,0,N,N,N,N,N,N". A UF other than 0, 5 or 22
            // leaves both strings starting with a comma.
            switch (flagWeekUsual) {
                case 0:
                    strategyName = "N" + strategyName;
                    strategyType = "N" + strategyType;
                    break;

                case 5:
                    strategyName = "1WU" + strategyName;
                    strategyType = "1" + strategyType;
                    break;

                case 22:
                    strategyName = "1MU" + strategyName;
                    strategyType = "0" + strategyType;
                    break;
            }
        } catch (Exception e) {
            Log.e("fetchScanStrat", e.toString());
            Crashlytics.logException(e);
        }

        return new String[]{strategyName, strategyType};
    }

    /**
     * Reads demat holdings into GetSetHolding entries and chooses a default exchange and token for
     * each one. One try wraps the loop, so a holding with a missing key or a non-numeric quantity
     * ends the reading.
     */
    public ArrayList<GetSetHolding> fetchHolding(JSONArray array) {
        ArrayList<GetSetHolding> arrayList = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GetSetHolding getset = new GetSetHolding();

                String exch1 = object.getString("Exch1").trim();
                String exch2 = object.getString("Exch2").trim();
                String exch3 = object.getString("Exch3").trim();

                String token1 = object.getString("Token1").trim();
                String token2 = object.getString("Token2").trim();
                String token3 = object.getString("Token3").trim();

                String nse = object.getString("Nsetsym").trim();
                String bse = object.getString("Bsetsym").trim();

                getset.setSymNSE(nse);
                getset.setSymBSE(bse);

                getset.setSecNSE(token1);
                getset.setSecBSE(token2);
                getset.setSecMCX(token3);

                // NSE is the default when Exch1 is not "0". Otherwise BSE is used when Exch2 is
                // not "0". When both are "0", no default exchange, symbol or security id is set.
                if (!exch1.equals("0")) {
                    getset.setDefExch("NSE");
                    getset.setSymbol(nse);
                    getset.setSecID(token1);
                } else if (!exch2.equals("0")) {
                    getset.setDefExch("BSE");
                    getset.setSymbol(bse);
                    getset.setSecID(token2);
                }

                String sellable = object.getString("SellableQty");
                String usedQty = object.getString("Usedqty");

                String holdQty = object.getString("Holdqty");

                getset.setSellableQty(sellable);
                getset.setUsedqty(usedQty);
                getset.setHoldqty(holdQty);

                getset.setToken1(token1);
                getset.setToken2(token2);
                getset.setToken3(token3);

                // Total is used plus held quantity, e.g. Usedqty "30" and Holdqty "70" give 100.
                // Non-numeric text throws.
                getset.setTotalQty(Long.parseLong(usedQty) + Long.parseLong(holdQty));

                getset.setExch1(exch1);
                getset.setExch2(exch2);
                getset.setExch3(exch3);

                String HUQty = object.getString("HUqty").trim();
                String WHqty = object.getString("WHqty").trim();

                getset.setHuQty(HUQty);
                getset.setWhQty(WHqty);

                getset.setIsin(object.getString("isin").trim());

                arrayList.add(getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return arrayList;
    }

    /**
     * Same reading as fetchHolding for margin-funded holdings. It also stores Coltype, and it does
     * not read isin.
     */
    public ArrayList<GetSetMTFHolding> fetchMTFHolding(JSONArray array) {
        ArrayList<GetSetMTFHolding> arrayList = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GetSetMTFHolding getset = new GetSetMTFHolding();

                String exch1 = object.getString("Exch1").trim();
                String exch2 = object.getString("Exch2").trim();
                String exch3 = object.getString("Exch3").trim();

                String token1 = object.getString("Token1").trim();
                String token2 = object.getString("Token2").trim();
                String token3 = object.getString("Token3").trim();

                String nse = object.getString("Nsetsym").trim();
                String bse = object.getString("Bsetsym").trim();

                getset.setSymNSE(nse);
                getset.setSymBSE(bse);

                getset.setSecNSE(token1);
                getset.setSecBSE(token2);
                getset.setSecMCX(token3);

                if (!exch1.equals("0")) {
                    getset.setDefExch("NSE");
                    getset.setSymbol(nse);
                    getset.setSecID(token1);
                } else if (!exch2.equals("0")) {
                    getset.setDefExch("BSE");
                    getset.setSymbol(bse);
                    getset.setSecID(token2);
                }

                String sellable = object.getString("SellableQty");
                String usedQty = object.getString("Usedqty");

                String holdQty = object.getString("Holdqty");
                String colType = object.getString("Coltype");

                getset.setSellableQty(sellable);
                getset.setUsedqty(usedQty);
                getset.setHoldqty(holdQty);
                getset.setColtype(colType);

                getset.setToken1(token1);
                getset.setToken2(token2);
                getset.setToken3(token3);

                getset.setTotalQty(Long.parseLong(usedQty) + Long.parseLong(holdQty));

                getset.setExch1(exch1);
                getset.setExch2(exch2);
                getset.setExch3(exch3);

                String HUQty = object.getString("HUqty").trim();
                String WHqty = object.getString("WHqty").trim();

                getset.setHuQty(HUQty);
                getset.setWhQty(WHqty);

                arrayList.add(getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return arrayList;
    }

    /**
     * Pairs tags with questions by index. If questions is shorter than quesTag, the loop fails at
     * the first missing index, and the pairs made so far are returned.
     */
    public ArrayList<GetSetQA> parseQuestions(String quesTag[], String questions[]) {
        ArrayList<GetSetQA> arrayList = new ArrayList<>();

        try {
            for (int i = 0; i < quesTag.length; i++) {
                GetSetQA getset = new GetSetQA();

                getset.setQuesTag(quesTag[i]);
                getset.setQuestion(questions[i]);

                arrayList.add(getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return arrayList;
    }

    /**
     * Reads the seven resistance and support counts from one object. Text that is not an object
     * returns an empty GetSetRnsCount. A missing count key stops the reading, and the counts set
     * before it are kept.
     */
    public GetSetRnsCount fetchRnsCount(String res) {
        GetSetRnsCount getset = new GetSetRnsCount();

        try {
            if (instanceOfJsonObject(res) == false)
                return getset;

            JSONObject object = new JSONObject(res);

            getset.setR1Count(object.getInt("R1Count"));
            getset.setR2Count(object.getInt("R2Count"));
            getset.setR3Count(object.getInt("R3Count"));
            getset.setPivotCount(object.getInt("PivotCount"));
            getset.setS1Count(object.getInt("S1Count"));
            getset.setS2Count(object.getInt("S2Count"));
            getset.setS3Count(object.getInt("S3Count"));
        } catch (JSONException e) {
            Log.e("fetchRnsCount", e.toString());
            Crashlytics.logException(e);
        }

        return getset;
    }

    /**
     * Reads resistance and support alerts. TYPE chooses which level key fills the current level: 0
     * for "Pivot", 1 to 3 for "Price1" to "Price3". Percent change is worked out from the
     * touchline.
     */
    public ArrayList<GetSetResistanceSupport> fetchResistanceSupport(String res, final int TYPE) {
        ArrayList<GetSetResistanceSupport> getsetArray = new ArrayList<>();

        DecimalFormat df0 = new DecimalFormat("#0.00");

        try {
            if (instanceOfJsonArray(res) == false)
                return getsetArray;

            JSONArray array = new JSONArray(res);

            if (array.length() == 0)
                return getsetArray;

            for (int i = 0; i < array.length(); i++) {
                GetSetResistanceSupport getset = new GetSetResistanceSupport();

                JSONObject jsonObject = array.getJSONObject(i);

                JSONObject object = jsonObject.getJSONObject("TouchLineMbp");

                double ltp = object.getDouble("fLastTradedPrice");
                double chng = object.getDouble("fNetPriceChange");
                double closePrice = object.getDouble("fClosePrice");

                // Percent is change / close × 100, rounded to two places through the format, e.g.
                // −3 / 120 × 100 = −2.5. A zero close gives 0.
                double percChng = 0;
                if (closePrice != 0) {
                    percChng = (chng / closePrice) * 100;
                }

                percChng = Double.parseDouble(df0.format(percChng));

                JSONObject bHeader = object.getJSONObject("bHeader");

                String exch = bHeader.getString("ei");
                String seg = bHeader.getString("seg");

                getset.setLTP(df0.format(ltp));
                getset.setExcgId(exch);

                String msg = jsonObject.getString("Message");
                String symName = jsonObject.getString("SymbolName");
                String time = jsonObject.getString("Time");

                long secID = object.getLong("iExchSecurityId");
                String key = secID + "-" + seg + "-" + exch;


                String keyStr = "";

                // Any other TYPE leaves keyStr as "", and reading that key throws on the first
                // row. The result is then an empty list.
                switch (TYPE) {
                    case 0:
                        keyStr = "Pivot";
                        break;

                    case 1:
                        keyStr = "Price1";
                        break;

                    case 2:
                        keyStr = "Price2";
                        break;

                    case 3:
                        keyStr = "Price3";
                        break;
                }

                getset.setCurrLevel(jsonObject.getDouble(keyStr));
                getset.setMessage(msg);
                getset.setSymbolName(symName);
                getset.setTime(time);
                getset.setKey(key);
                getset.setSecID(secID);
                getset.setPer_change(percChng);

                getsetArray.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchResistanceSupport", e.toString());
            Crashlytics.logException(e);
        }

        return getsetArray;
    }

    /**
     * Reads bull and bear option strategy rows, including the option greeks from "OptGeek". Only
     * JSONException is caught, so a missing key returns the rows already added.
     */
    public ArrayList<GetSetBullBear> fetchBullBear(String res) {
        ArrayList<GetSetBullBear> bullBear = new ArrayList<>();

        DecimalFormat df0 = new DecimalFormat("#0.00");

        try {
            if (instanceOfJsonArray(res) == false)
                return bullBear;

            JSONArray array = new JSONArray(res);

            if (array.length() == 0) {
                return bullBear;
            }

            for (int i = 0; i < array.length(); i++) {
                GetSetBullBear getset = new GetSetBullBear();

                JSONObject jsonObj = array.getJSONObject(i);

                String secId = jsonObj.getString("ScripId").trim();
                String symName = jsonObj.getString("Symbol").trim();
                String Exch = jsonObj.getString("Exch").trim();

                double totalPrem = jsonObj.getDouble("TotPremium");
                double ulyingPrc = jsonObj.getDouble("UnderlyingPrice");
                double rtn = jsonObj.getDouble("PerReturn");
                double bid = jsonObj.getDouble("BidPrice");
                String volume = jsonObj.getString("Volume").trim();
                double iv = jsonObj.getDouble("IV");

                getset.setSecID(secId);
                getset.setSymbol(symName);
                getset.setExch(Exch);
                getset.setTotalPremium(df0.format(totalPrem));
                getset.setUnderlyingPrc(df0.format(ulyingPrc));
                getset.setReturnP(rtn);
                getset.setBidPrc(bid);
                getset.setVolume(volume);
                getset.setIv(df0.format(iv));

                // The option price is optional. Without it, the LTP stays unset.
                if (jsonObj.has("OptionPrice")) {
                    double ltp = jsonObj.getDouble("OptionPrice");
                    getset.setLtp(df0.format(ltp));
                }

                JSONObject optnGeeks = jsonObj.getJSONObject("OptGeek");

                double delta = optnGeeks.getDouble("Delta");
                getset.setDelta(df0.format(delta));

                double theta = optnGeeks.getDouble("Theta");
                getset.setTheta(df0.format(theta));

                double gamma = optnGeeks.getDouble("Gamma");
                getset.setGamma(df0.format(gamma));

                double rho = optnGeeks.getDouble("Rho");
                getset.setRho(df0.format(rho));

                double vega = optnGeeks.getDouble("Vega");
                getset.setVega(df0.format(vega));

                double theorPrc = optnGeeks.getDouble("Theoretical_prc");
                getset.setTheorPrc(df0.format(theorPrc));

                String expiryDt = jsonObj.getString("Expiry").trim();
                getset.setExpiry(expiryDt);

                String optType = jsonObj.getString("OptType").trim();
                getset.setOpnType(optType);

                double strkPrc = jsonObj.getDouble("StrikePrice");
                getset.setStrkPrc(df0.format(strkPrc));

                // The underlying id is optional. Without it, the underlying security id stays
                // unset.
                if (jsonObj.has("UnderlyingId")) {
                    String underlyingSecId = jsonObj.getString("UnderlyingId");
                    getset.setUnderlyingSecID(underlyingSecId);
                }

                // Every row is keyed as a derivative, "secId-D-exch", whatever exchange it has.
                getset.setKey(getset.getSecID() + "-D-" + getset.getExch());

                bullBear.add(getset);
            }
        } catch (JSONException e) {
            Log.e("fetchBullBear", e.toString());
            Crashlytics.logException(e);
        }

        return bullBear;
    }

    /**
     * Reads broadcast rows for the open-versus-high and open-versus-low scans. type picks whether
     * the day's high or low is stored, and exch is used only to build the equity key.
     */
    public ArrayList<GetSetOpenVsHighLow> fetchOpenVsHighLow(String res, String exch, String type) {
        ArrayList<GetSetOpenVsHighLow> getsetArray = new ArrayList<>();

        NumberFormat nf = new DecimalFormat("#0.00");

        try {
            if (instanceOfJsonArray(res) == false)
                return getsetArray;

            JSONArray array = new JSONArray(res);

            if (array.length() == 0)
                return getsetArray;

            for (int i = 0; i < array.length(); i++) {
                GetSetOpenVsHighLow getset = new GetSetOpenVsHighLow();

                JSONObject jsonObject1 = array.getJSONObject(i);
                JSONObject jsonObject = jsonObject1.getJSONObject("bcastdata");
                double ltp = jsonObject.getDouble("fLastTradedPrice");
                double high = jsonObject.getDouble("fHighPrice");
                double low = jsonObject.getDouble("fLowPrice");

                // type is matched by prefix and case matters. Neither "High…" nor "Low…" leaves
                // the high/low field unset.
                if (type.startsWith("High")) {
                    getset.setHigLow(String.valueOf(high));
                } else if (type.startsWith("Low")) {
                    getset.setHigLow(String.valueOf(low));
                }

                double chng = jsonObject.getDouble("fNetPriceChange");
                double closePrice = jsonObject.getDouble("fClosePrice");
                int tradedQty = jsonObject.getInt("iVolTradedToday");

                long secID = jsonObject.getLong("iExchSecurityId");

                double percChng = 0;
                if (closePrice != 0) {
                    percChng = (chng / closePrice) * 100;
                }

                percChng = Double.parseDouble(nf.format(percChng));

                getset.setPer_change(percChng);
                getset.setLTP(String.valueOf(ltp));
                getset.setTradedToday(String.valueOf(tradedQty));

                String sym = jsonObject1.getString("sSymbol");
                String oi = jsonObject1.getString("OI");

                getset.setsSymbol(sym);
                getset.setOI(oi);

                getset.setSecID(secID);
                // Always keyed as an equity, "secId-E-exch", with exch taken from the caller.
                getset.setKey(getset.getSecID() + "-E-" + exch);

                getsetArray.add(getset);

            }
        } catch (JSONException e) {
            Log.e("fetchOpenVsHighLow", e.toString());
            Crashlytics.logException(e);
        }

        return getsetArray;
    }

    /**
     * Reads option analysis rows with strike, OI, IV and their changes, the greeks from "OGeeks",
     * and spot and stock prices. Numbers are rounded to two places through the text format.
     */
    public ArrayList<GetSetNiftyAnal> fetchNiftyAnal(String res) {
        DecimalFormat df0 = new DecimalFormat("#0.00");
        ArrayList<GetSetNiftyAnal> array = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(res);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                double strikePrc = jsonObj.getDouble("Stk");
                double oi = jsonObj.getDouble("OI");
                double oiChng = jsonObj.getDouble("OIChng");
                int total = jsonObj.getInt("Vol");
                double iv = jsonObj.getDouble("IV");
                double ivPerChng = jsonObj.getDouble("IVPChng");
                double oiPerChng = jsonObj.getDouble("OIPChng");
                // Spot and stock prices arrive as text and are parsed further down. Non-numeric
                // text throws and ends the loop.
                String spotPrc = jsonObj.getString("SpotP");
                String stckPrc = jsonObj.getString("StockP");

                long sId = jsonObj.getLong("SId");
                long uId = jsonObj.getLong("UId");

                JSONObject geeksObj = jsonObj.getJSONObject("OGeeks");
                String delta = geeksObj.getString("Delta");
                String theta = geeksObj.getString("Theta");
                String gamma = geeksObj.getString("Gamma");
                String vega = geeksObj.getString("Vega");
                String rho = geeksObj.getString("Rho");
                String theo_prc = geeksObj.getString("Theoretical_prc");

                GetSetNiftyAnal getset = new GetSetNiftyAnal();

                getset.setUid(uId);
                getset.setStrikeP(Double.parseDouble(df0.format(strikePrc)));
                getset.setOi(Double.parseDouble(df0.format(oi)));
                getset.setOiChng(Double.parseDouble(df0.format(oiChng)));
                getset.setVol(total);
                getset.setIv(Double.parseDouble(df0.format(iv)));
                getset.setIvPChng(Double.parseDouble(df0.format(ivPerChng)));
                getset.setOiPChng(Double.parseDouble(df0.format(oiPerChng)));

                getset.setSpotP(df0.format(Double.parseDouble(spotPrc)));
                getset.setStockP(df0.format(Double.parseDouble(stckPrc)));

                getset.setSecID(sId);

                getset.setDelta(df0.format(Double.parseDouble(delta)));
                getset.setTheta(df0.format(Double.parseDouble(theta)));
                getset.setGamma(df0.format(Double.parseDouble(gamma)));
                getset.setVega(df0.format(Double.parseDouble(vega)));
                getset.setRho(df0.format(Double.parseDouble(rho)));
                getset.setTheoPrice(df0.format(Double.parseDouble(theo_prc)));

                array.add(getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Returns the spot price first, then each future's LTP in array order. A failure after the
     * spot keeps the values already added, so index 0 is the spot whenever the list is not empty.
     */
    public ArrayList<Double> fetchFutures(String res) {
        ArrayList<Double> futList = new ArrayList<>();

        try {
            JSONObject jsonObj_ = new JSONObject(res);

            double spot = jsonObj_.getDouble("SpotP");
            futList.add(spot);

            JSONArray jsonArray1 = jsonObj_.getJSONArray("Fut");

            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObj = jsonArray1.getJSONObject(i);

                double ltp = jsonObj.getDouble("Ltp");

                futList.add(ltp);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return futList;
    }

    /**
     * Returns the ratio of the last "CE" row whose expiry code is "1". It is 0 when there is no
     * such row or the text does not parse.
     */
    public Double fetchPutCallRatio(String res) {
        double r = 0;

        try {
            JSONObject jsonObj = new JSONObject(res);
            JSONArray jsonArray = jsonObj.getJSONArray("CE");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                double ratio = object.getDouble("Rto");
                String exp = object.getString("exp");

                if (exp.equals("1")) {
                    r = ratio;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return r;
    }

    /**
     * Reads delta-based option rows, each with its greeks and a derivative key. Only JSONException
     * is caught, and rows added before a failing row are kept.
     */
    public ArrayList<GetSetDelta> fetchDelta(String res) {
        ArrayList<GetSetDelta> array = new ArrayList<>();

        DecimalFormat df0 = new DecimalFormat("#0.00");

        try {
            if (instanceOfJsonArray(res) == false)
                return array;

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0)
                return array;

            for (int i = 0; i < jsonArray.length(); i++) {
                GetSetDelta getset = new GetSetDelta();

                JSONObject jsonObj = jsonArray.getJSONObject(i);

                String secId = jsonObj.getString("ScripId");
                String symName = jsonObj.getString("Symbol");
                String Exch = jsonObj.getString("Exch");

                double iv = jsonObj.getDouble("IV");
                String volume = jsonObj.getString("Volume");
                double bidPrc = jsonObj.getDouble("BidPrice");
                String ulVol = jsonObj.getString("UnderlyingVolume");
                String oi = jsonObj.getString("OI");
                String expiry = jsonObj.getString("Expiry");
                double strk = jsonObj.getDouble("StrikePrice");
                String optType = jsonObj.getString("OptType");
                double ltp = jsonObj.getDouble("LTP");

                getset.setSecID(secId);
                getset.setSymbol(symName);
                getset.setExch(Exch);
                getset.setIv(iv);
                getset.setVolume(volume);
                getset.setBidPrc(bidPrc);
                getset.setUnderlyingVol(ulVol);
                getset.setOi(oi);
                getset.setExpiry(expiry);
                getset.setStrkPrc(strk);
                getset.setOpnType(optType);
                getset.setLtp(ltp);

                JSONObject optnGeeks = jsonObj.getJSONObject("OptGeek");

                double delta = optnGeeks.getDouble("Delta");
                getset.setDelta(df0.format(delta));

                double theta = optnGeeks.getDouble("Theta");
                getset.setTheta(df0.format(theta));

                double gamma = optnGeeks.getDouble("Gamma");
                getset.setGamma(df0.format(gamma));

                double rho = optnGeeks.getDouble("Rho");
                getset.setRho(df0.format(rho));

                double vega = optnGeeks.getDouble("Vega");
                getset.setVega(df0.format(vega));

                double theorPrc = optnGeeks.getDouble("Theoretical_prc");
                getset.setTheor_prc(df0.format(theorPrc));

                getset.setKey(getset.getSecID() + "-D-" + getset.getExch());

                array.add(getset);
            }

        } catch (JSONException e) {
            Log.e("fetchDelta", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }


    /**
     * Reads calendar-spread change rows. Change and the instrument spread are rounded to two
     * places and kept as numbers; the current spread and percent are stored as two-decimal text.
     */
    public ArrayList<GetSetSpreadChanges> fetchSpreadChanges(String res) {
        DecimalFormat df0 = new DecimalFormat("#0.00");
        ArrayList<GetSetSpreadChanges> array = new ArrayList<>();

        try {
            if (instanceOfJsonArray(res) == false)
                return array;

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0)
                return array;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                GetSetSpreadChanges getset = new GetSetSpreadChanges();

                double chng = jsonObj.getDouble("Change");
                double curSpread = jsonObj.getDouble("CurSpread");
                double iCurSpread = jsonObj.getDouble("ICurSpread");
                double perChng = jsonObj.getDouble("PerChange");
                long scripID = jsonObj.getLong("ScripId");

                chng = Double.parseDouble(df0.format(chng));
                iCurSpread = Double.parseDouble(df0.format(iCurSpread));

                String symName = jsonObj.getString("SymbolName").trim();

                getset.setScripId(scripID);
                getset.setChange(chng);
                getset.setCurSpread(df0.format(curSpread));
                getset.setiCurSpread(iCurSpread);
                getset.setPerChange(df0.format(perChng));
                getset.setSymbolName(symName);

                // Always keyed as an NSE derivative, "scripId-D-NSE".
                getset.setKey(getset.getScripId() + "-D-NSE");

                array.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchSpreadChanges", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads unusual-volume rows. TYPE 5 or 22 chooses the 5-day or 22-day average volume and its
     * percent above average; any other TYPE leaves both unset. The key is equity "-E-" with the
     * caller's exch.
     */
    public ArrayList<GetSetUnusualVolume> fetchUnusualVolume(String res, String exch, int TYPE) {
        ArrayList<GetSetUnusualVolume> array = new ArrayList<>();

        NumberFormat nf = new DecimalFormat("#0.00");

        try {
            if (instanceOfJsonArray(res) == false)
                return array;

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0)
                return array;

            for (int i = 0; i < jsonArray.length(); i++) {
                GetSetUnusualVolume getset = new GetSetUnusualVolume();

                JSONObject jsonObj = jsonArray.getJSONObject(i);

                double avgTrade = jsonObj.getDouble("Avg_Trade_Price");
                String flag = jsonObj.getString("Flag");
                double hlPrice = jsonObj.getDouble("HLPrice");
                double ltp = jsonObj.getDouble("Ltp");
                int scripId = jsonObj.getInt("ScripId");
                String symName = jsonObj.getString("Symbol");
                String time = jsonObj.getString("Time");
                long volTraded = jsonObj.getLong("Volume_Traded");
                double percChng = jsonObj.getDouble("Net_Price_Change");
                long avgVol5 = jsonObj.getLong("AvgVol5");
                long avgVol22 = jsonObj.getLong("AvgVol22");
                double perAvgVol5 = jsonObj.getDouble("PerAbvAgvVol5");
                double perAvgVol22 = jsonObj.getDouble("PerAbvAgvVol22");

                percChng = Double.parseDouble(nf.format(percChng));

                if (TYPE == 5) {
                    getset.setAvgDvol(avgVol5);
                    getset.setPer_above(Double.parseDouble(nf.format(perAvgVol5)));
                } else if (TYPE == 22) {
                    getset.setAvgDvol(avgVol22);
                    getset.setPer_above(Double.parseDouble(nf.format(perAvgVol22)));
                }

                getset.setAvg_Trade_Price(avgTrade);
                getset.setFlag(flag);
                getset.setHlPrice(hlPrice);
                getset.setLtp(ltp);
                getset.setPercChng(percChng);
                getset.setScripId(scripId);
                getset.setSymbol(symName);
                getset.setTime(time);
                getset.setVolume_Traded(volTraded);

                getset.setKey(getset.getScripId() + "-E-" + exch);

                array.add(getset);
            }

        } catch (JSONException e) {
            Log.e("fetchUnusualVolume", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads potential-volume rows. The caller supplies the exchange and segment ids used in the
     * key, e.g. scrip 500 with segId "E" and exchId "NSE" gives "500-E-NSE".
     */
    public ArrayList<GetSetPotentialVolume> fetchPotentialVol(String res, String exchId, String segId) {
        ArrayList<GetSetPotentialVolume> array = new ArrayList<>();

        NumberFormat nf = new DecimalFormat("#0.00");

        try {
            if (instanceOfJsonArray(res) == false)
                return array;

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0)
                return array;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                GetSetPotentialVolume getset = new GetSetPotentialVolume();

                double avg_Trade = jsonObj.getDouble("Avg_Trade_Price");
                String flag = jsonObj.getString("Flag");
                double hlPrc = jsonObj.getDouble("HLPrice");
                double ltp = jsonObj.getDouble("Ltp");
                long scripID = jsonObj.getLong("ScripId");
                String symName = jsonObj.getString("Symbol");
                String time = jsonObj.getString("Time");
                long volTraded = jsonObj.getLong("Volume_Traded");
                long avgVol5 = jsonObj.getLong("AvgVol5");
                int perAgv = jsonObj.getInt("PerAbvAgvVol5");
                double perChng = jsonObj.getDouble("Net_Price_Change");

                String key = scripID + "-" + segId + "-" + exchId;

                perChng = Double.parseDouble(nf.format(perChng));

                getset.setAvgVol5("" + avgVol5);
                // The percent above average arrives as an int and is shown with two decimals, e.g.
                // 45 gives "45.00".
                getset.setPerAbvAgvVol5(nf.format((double) perAgv));

                getset.setAvg_Trade_Price(avg_Trade);
                getset.setFlag(flag);
                getset.setHlPrice(hlPrc);
                getset.setLtp(ltp);
                getset.setPercChng(Double.parseDouble(nf.format(perChng)));
                getset.setScripId(scripID);
                getset.setSymbol(symName);
                getset.setTime(time);
                getset.setVolume_Traded(volTraded);

                getset.setKey(key);

                array.add(getset);
            }
        } catch (JSONException e) {
            Log.e("fetchPotentialVol", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads high/low hits from either one object or an array of objects. Each object goes through
     * highLowObject, and null results are dropped.
     */
    public ArrayList<GetSetHighLow> highLow(String res) {
        ArrayList<GetSetHighLow> arrayList = new ArrayList<>();

        try {
            if (!(instanceOfJsonObject(res) || instanceOfJsonArray(res)))
                return arrayList;

            if (instanceOfJsonObject(res)) {
                GetSetHighLow getset = highLowObject(res);

                if (getset != null)
                    arrayList.add(getset);

                return arrayList;
            }

            if (instanceOfJsonArray(res)) {
                JSONArray jsonArray = new JSONArray(res);

                if (jsonArray.length() == 0)
                    return arrayList;

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is read back as text. highLowObject then checks it and parses
                    // it again as an object, so an element that is not an object returns null and
                    // is skipped.
                    String objResp = jsonArray.getString(i);

                    GetSetHighLow getset = highLowObject(objResp);

                    if (getset != null)
                        arrayList.add(getset);
                }
            }
        } catch (Exception e) {
            Log.e("highLow", e.toString());
            Crashlytics.logException(e);
        }

        return arrayList;
    }

    /**
     * Parses one high/low hit from text. Returns null when the text is not an object. The object
     * is created before the keys are read, so a missing key returns it partly filled instead of
     * null.
     */
    private GetSetHighLow highLowObject(String res) {
        GetSetHighLow getset = null;

        try {
            if (instanceOfJsonObject(res) == false)
                return getset;

            getset = new GetSetHighLow();

            JSONObject jsonObject = new JSONObject(res);
            JSONObject mbp = jsonObject.getJSONObject("TouchLineMbp");
            JSONObject bHeader = mbp.getJSONObject("bHeader");

            String exch = bHeader.getString("ei");
            String seg = bHeader.getString("seg");

            long secId = mbp.getLong("iExchSecurityId");
            double price = jsonObject.getDouble("Price");
            String sym = jsonObject.getString("SymbolName");

            int indicator = jsonObject.getInt("DayLevelIndicator");
            double ltp = mbp.getDouble("fLastTradedPrice");
            double chng = mbp.getDouble("fNetPriceChange");
            double closePrice = mbp.getDouble("fClosePrice");
            long tradedQty = mbp.getLong("iVolTradedToday");
            String time = jsonObject.getString("Time");
            double percChng = 0;

            // Percent is change / close × 100, not rounded, e.g. 2 / 80 × 100 = 2.5. A zero close
            // gives 0.
            if (closePrice != 0) {
                percChng = (chng / closePrice) * 100;
            }

            getset.setSymbol(sym);
            getset.setHighLow(price);
            getset.setIndicator(indicator);
            getset.setLtp(ltp);
            getset.setpChng(percChng);
            getset.setVolume(tradedQty);

            getset.setKey(secId + "-" + seg + "-" + exch);
            getset.setSecID(secId);
            getset.setTime(time);
            getset.setExch(exch);
        } catch (Exception e) {
            Log.e("highLowObject", e.toString());
            Crashlytics.logException(e);
        }

        return getset;
    }

    /**
     * Reads circuit-breaker rows. It works out a rounded percent change and keeps only the time
     * part of the last trade time.
     */
    public ArrayList<GetSetCircuitBreakers> fetchCircuitBreakers(String res) {
        ArrayList<GetSetCircuitBreakers> array = new ArrayList<>();

        try {
            if (instanceOfJsonArray(res) == false)
                return array;

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0)
                return array;

            DecimalFormat nf = new DecimalFormat("#0.00");

            for (int i = 0; i < jsonArray.length(); i++) {
                GetSetCircuitBreakers getset = new GetSetCircuitBreakers();

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject touchLine = jsonObject.getJSONObject("TouchLineMbp");

                double ltp = touchLine.getDouble("fLastTradedPrice");
                String symName = jsonObject.getString("SymbolName");

                double avgPrice = touchLine.getDouble("fAverageTradePrice");
                double chng = touchLine.getDouble("fNetPriceChange");
                double close = touchLine.getDouble("fClosePrice");
                long tradedQty = touchLine.getLong("iVolTradedToday");
                long secId = touchLine.getLong("iExchSecurityId");

                String exch = touchLine.getJSONObject("bHeader").getString("ei");
                String seg = touchLine.getJSONObject("bHeader").getString("seg");
                // Expects "date time" separated by a space and keeps the second token. A value
                // with no space throws at str[1] and ends the loop.
                String str[] = touchLine.getString("sLastTradeTime").split(" ");
                String ltt = str[1];

                double percentChng = 0;
                String key = secId + "-" + seg + "-" + exch;

                if (close != 0)
                    percentChng = (chng / close) * 100;

                percentChng = Double.parseDouble(nf.format(percentChng));

                double price = jsonObject.getDouble("Price");

                getset.setExch(exch);
                getset.setLtp(ltp);
                getset.setSymbolName(symName);
                getset.setAvgTrdPrc(avgPrice);
                getset.setValue(price);
                getset.setPercChnng(percentChng);
                getset.setVolume(tradedQty);
                getset.setSecID(secId);
                getset.setKey(key);
                getset.setLtt(ltt);

                array.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchCircuitBreakers", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads long and short build-up rows, each keyed as a derivative "-D-" with its own exchange.
     */
    public ArrayList<GetSetLongShort> fetchLongShort(String res) {
        ArrayList<GetSetLongShort> array = new ArrayList<>();

        try {
            if (!instanceOfJsonArray(res)) {
                return array;
            }

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0) {
                return array;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String bType = object.getString("BuildType").trim();
                String exch = object.getString("Exch").trim();
                double ltp = object.getDouble("Ltp");
                double oi = object.getDouble("OI");
                double pChng = object.getDouble("PerChange");
                String sym = object.getString("Symbol").trim();

                long secID = object.getLong("ScripId");

                GetSetLongShort getset = new GetSetLongShort();

                getset.setBuildType(bType);
                getset.setExch(exch);
                getset.setLtp(ltp);
                getset.setOI(oi);
                getset.setPerChange(pChng);
                getset.setSymbol(sym);
                getset.setSecID(secID);
                getset.setKey(getset.getSecID() + "-D-" + getset.getExch());

                array.add(getset);
            }
        } catch (Exception e) {
            Log.e("fetchLongShort", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Copies straddle and strangle candidate rows. Every listed key is required, and only
     * JSONException is caught.
     */
    public ArrayList<GetSetNeutral> fetchNeutral(String res) {
        ArrayList<GetSetNeutral> array = new ArrayList<>();

        try {
            if (instanceOfJsonArray(res) == false)
                return array;

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0)
                return array;

            for (int i = 0; i < jsonArray.length(); i++) {
                GetSetNeutral getset = new GetSetNeutral();

                JSONObject jsonObj = jsonArray.getJSONObject(i);

                getset.setSymbolName(jsonObj.getString("SymbolName"));
                getset.settAskPrice(jsonObj.getDouble("TAskPremium"));
                getset.setMinSwing(jsonObj.getDouble("MinSwing"));
                getset.setExch(jsonObj.getString("Exch"));
                getset.setCallLtp(jsonObj.getDouble("CallLtp"));
                getset.setPutLtp(jsonObj.getDouble("PutLtp"));
                getset.setUnderLyingLtp(jsonObj.getDouble("UnderLyingLtp"));
                getset.setStrike(jsonObj.getDouble("Strike"));
                getset.setSymbol(jsonObj.getString("Symbol"));
                getset.setPutSecID(jsonObj.getString("PutScripId"));
                getset.setCallSecID(jsonObj.getString("CallScripId"));
                getset.setExpiry(jsonObj.getString("Expiry"));
                getset.setLotSize(jsonObj.getLong("LotSize"));
                getset.setUnderlyingSecID(jsonObj.getString("UnderLyingId"));
                getset.setCallOI(jsonObj.getDouble("CallOI"));
                getset.setPutOI(jsonObj.getDouble("PutOI"));
                getset.setDailyIv(jsonObj.getDouble("DailyV"));
                getset.setAnnualV(jsonObj.getDouble("AnnualV"));
                getset.setCallVolume(jsonObj.getDouble("CallVolume"));
                getset.setPutVolume(jsonObj.getDouble("PutVolume"));

                array.add(getset);
            }
        } catch (JSONException e) {
            Log.e("fetchNeutral", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }


    /**
     * Reads rise and fall rows, each keyed as an equity "-E-" with its own exchange.
     */
    public ArrayList<GetSetRiseFall> riseFall(String res) {
        ArrayList<GetSetRiseFall> array = new ArrayList<>();

        try {
            if (instanceOfJsonArray(res) == false)
                return array;

            JSONArray jsonArray = new JSONArray(res);

            if (jsonArray.length() == 0) {
                return array;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rsObj = jsonArray.getJSONObject(i);

                GetSetRiseFall getset = new GetSetRiseFall();

                getset.setSymName(rsObj.getString("RS_SYMBOL"));
                getset.setExch(rsObj.getString("RS_EXCH_ID"));
                getset.setThreePC(rsObj.getDouble("RS_PRICE_CHANGE_PER"));
                getset.setThreeVolPC(rsObj.getDouble("RS_VOL_CHANGE_PER"));
                getset.setSecID(rsObj.getLong("RS_SECURITY_ID"));
                getset.setLtp(rsObj.getDouble("LTP"));
                getset.setPercChng(rsObj.getDouble("PERCHNG"));
                getset.setKey(getset.getSecID() + "-E-" + getset.getExch());

                array.add(getset);
            }
        } catch (Exception e) {
            Log.e("riseFall", e.toString());
            Crashlytics.logException(e);
        }

        return array;
    }


    /**
     * Fills the given ESI_Master from a three-element array: [0] exchanges, [1] segments, [2]
     * instruments. The parts run in that order, and a failure in one leaves the later parts
     * unfilled while the same object is still returned.
     */
    public ESI_Master esiMaster(ESI_Master esi_master, JSONArray array) {
        try {
            JSONArray Exch_Array = array.getJSONArray(0);
            JSONArray Seg_Array = array.getJSONArray(1);
            JSONArray Inst_Array = array.getJSONArray(2);

            for (int i = 0; i < Exch_Array.length(); i++) {
                JSONObject exchObj = Exch_Array.getJSONObject(i);

                esi_master.setExchID(exchObj.getString("EXCH_NAME"), exchObj.getInt("EXCH_ID"));
            }

            for (int i = 0; i < Seg_Array.length(); i++) {
                JSONObject segObj = Seg_Array.getJSONObject(i);

                esi_master.setSegID(segObj.getInt("ExchID"), segObj.getString("SegCode"), segObj.getInt("SegId"));
            }

            for (int i = 0; i < Inst_Array.length(); i++) {
                JSONObject instObj = Inst_Array.getJSONObject(i);

                esi_master.setInstID(instObj.getInt("SEG_ID"), instObj.getString("INST_NAME"), instObj.getInt("INST_ID"));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return esi_master;
    }

    /**
     * Turns every key of a security-info object into a key/value pair in the object's key order.
     * Some values get their unit added.
     */
    public ArrayList<GetSetSymInfo> securityInfo(JSONObject object) {
        ArrayList<GetSetSymInfo> symInfo = new ArrayList<>();

        try {
            Iterator iterator = object.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                GetSetSymInfo info = new GetSetSymInfo();

                // Freeze and TenderPeriod are left out. PriceUnits and DeliveryUnits are still
                // listed as entries of their own.
                if (key.equals("Freeze") || key.equals("TenderPeriod"))
                    continue;

                info.setKey(key);
                // The price quotation and the base lot quantity get their units appended after a
                // space, e.g. "1" and "KGS" give "1 KGS". The maximum order size gets "(Lots)"
                // appended with no space.
                if (key.equals("PriceQuatation")) {
                    info.setValue(object.getString(key) + " " + object.getString("PriceUnits"));
                } else if (key.equals("Blq")) {
                    info.setValue(object.getString(key) + " " + object.getString("DeliveryUnits"));
                } else if (key.equals("MaxOrderSize")) {
                    info.setValue(object.getString(key) + "(Lots)");
                } else {
                    info.setValue(object.getString(key));
                }

                symInfo.add(info);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return symInfo;
    }

    /**
     * Reads yearly fundamental ratios into GetSetFundamental entries. The year-end text is
     * converted to a four-digit year, and one try wraps the loop, so a missing ratio key ends the
     * reading.
     */
    public ArrayList<GetSetFundamental> fetchFundamental(JSONArray array) {
        ArrayList<GetSetFundamental> hmFnm = new ArrayList<>();

        DecimalFormat df00 = new DecimalFormat("#,##,##0.00");

        String yrStr = "", dtStr = "", secCodeStr = "";

        double mCap = 0;
        double priceBV = 0;
        double peRatio = 0;
        double dividend = 0;
        double bookVal = 0;
        double ev_ebidta = 0;
        double eps = 0;
        double faceValue = 0;

        double netIntMargin = 0;
        double grossNpa = 0;

        double netNpa = 0;

        double netProf = 0;
        double loanGrowth = 0;
        double provision = 0;
        double preProvision = 0;

        double salesGrowth = 0;

        double ebidta = 0;

        double netProGrowth = 0;
        double deptEqRatio = 0;
        double longTermDEQ = 0;
        double currRatio = 0;
        double payout = 0;
        double roce = 0;
        double ronw = 0;
        double fixedAsst = 0;
        double inventory = 0;
        double debtor = 0;
        double totalAsst = 0;
        double interestCovR = 0;
        double pbidtm = 0;
        double pbitm = 0;
        double pbdtm = 0;
        double cashProMar = 0;
        double adjNetPro = 0;

        try {
            for (int i = 0; i < array.length(); i++) {
                GetSetFundamental getset = new GetSetFundamental();

                JSONObject object = array.getJSONObject(i);

                yrStr = object.getString("Yr_End");
                dtStr = (yrStr);

                secCodeStr = (object.getString("SECTOR_CODE"));

                mCap = (object.getDouble("CD_CO_MCAP"));
                object.getDouble("CD_CO_MCAP");
                dividend = object.getDouble("Yield");
                bookVal = object.getDouble("FD_BK_VAL");
                object.getDouble("CD_CO_MCAP");
                eps = (object.getDouble("FD_EPS"));
                faceValue = (object.getDouble("CD_F_VALUE"));
                peRatio = (object.getDouble("CD_CO_PE"));

                netIntMargin = (object.getDouble("NIM"));
                grossNpa = object.getDouble("PGNPA");

                netNpa = object.getDouble("PNNPA");

                netProf = object.getDouble("Profit");
                loanGrowth = object.getDouble("CrDR");
                provision = object.getDouble("LLP");
                preProvision = object.getDouble("OP");

                salesGrowth = object.getDouble("STO");

                ebidta = object.getDouble("EG");

                netProGrowth = object.getDouble("NP");
                deptEqRatio = object.getDouble("Debt_EQ_Ratio");
                longTermDEQ = object.getDouble("LT_DEQ");
                currRatio = object.getDouble("Cr_Ratio");

                payout = object.getDouble("PayOut");
                roce = object.getDouble("Ret_CM_Per");
                ronw = object.getDouble("Ret_NW_Per");

                fixedAsst = object.getDouble("Fxd_Assets");
                inventory = object.getDouble("Inv");
                debtor = object.getDouble("Debtors");
                totalAsst = object.getDouble("Tot_TO");
                interestCovR = object.getDouble("Int_Cover_Ratio");

                pbidtm = object.getDouble("Op_Pft_Mrgin_Per");
                pbitm = object.getDouble("Profit_Bfr_Int");
                pbdtm = object.getDouble("Gross_PM_Per");
                cashProMar = object.getDouble("Cash_PM_Per");
                adjNetPro = object.getDouble("Ad_NPM_Per");

                String dtStrYr = "";
                // A six-digit year-month value keeps only its four-digit year. If it does not
                // parse, the year is left as "" and the row is still added.
                SimpleDateFormat sdfYr = new SimpleDateFormat("yyyyMM");

                Date date = null;

                try {
                    date = sdfYr.parse(dtStr);
                    sdfYr = new SimpleDateFormat("yyyy");

                    dtStrYr = sdfYr.format(date);
                } catch (ParseException e) {
                    Crashlytics.logException(e);
                }

                getset.setYear(dtStrYr);
                getset.setDate(yrStr);
                getset.setSecCode(secCodeStr);
                getset.setmCap(mCap);
                getset.setPriceBV(priceBV);
                getset.setPeRatio(peRatio);
                getset.setDividend(dividend);
                getset.setBookVal(bookVal);
                getset.setEv_ebidta(ev_ebidta);
                getset.setEps(eps);
                getset.setFaceValue(faceValue);

                getset.setNetIntMargin(netIntMargin);
                getset.setGrossNPA(grossNpa);

                getset.setNetNPA(netNpa);

                getset.setNetProf(netProf);
                getset.setLoanGrowth(loanGrowth);
                getset.setProvision(provision);
                getset.setPreProvision(preProvision);

                getset.setSalesGrowth(salesGrowth);

                getset.setEbidta(ebidta);

                getset.setNetProGrowth(netProGrowth);
                getset.setDeptEqRatio(deptEqRatio);
                getset.setLongTermDEQ(longTermDEQ);
                getset.setCurrRatio(currRatio);

                getset.setPayout(Double.parseDouble(df00.format(payout)));
                getset.setRoce(roce);
                getset.setRonw(ronw);

                getset.setFixedAsst(fixedAsst);
                getset.setInventory(inventory);
                getset.setDebtor(debtor);
                getset.setTotalAsst(totalAsst);
                getset.setInterestCovR(interestCovR);

                getset.setPbidtm(pbidtm);
                getset.setPbitm(pbitm);
                getset.setPbdtm(pbdtm);

                getset.setCashProMar(cashProMar);
                getset.setAdjNetPro(adjNetPro);

                hmFnm.add(getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return hmFnm;
    }

    /**
     * Reads profit-and-loss rows. fromPage 3003 reads TOTINC, TOTEXP and NPAMI; 3002 reads
     * TOTINCHYL, TOTEXPHYL and NP. The three totals are declared outside the loop, so any other
     * fromPage keeps them at 0 for every row.
     */
    public ArrayList<GetSetFundamental> fetchPNL(JSONArray array, int fromPage) {
        ArrayList<GetSetFundamental> hmFnm = new ArrayList<>();

        DecimalFormat df00 = new DecimalFormat("#,##,##0.00");

        String yrStr = "", dtStr = "", secCodeStr = "";

        double totalIncome = 0;
        double totlaExp = 0;
        double netPro = 0;

        double depreciation = 0;

        double interest = 0;

        double proBefTax = 0;
        double bookVal = 0;
        double faceVal = 0;
        double nii = 0;
        double othInc = 0;
        double eps = 0;
        double intEarned = 0;
        double expenses = 0;

        try {
            for (int i = 0; i < array.length(); i++) {
                GetSetFundamental getset = new GetSetFundamental();

                JSONObject object = array.getJSONObject(i);

                yrStr = object.getString("Yr_End");
                dtStr = yrStr;

                secCodeStr = object.getString("SECTOR_CODE");

                // Only these three fields depend on fromPage. Every other key below is required
                // for both pages.
                if (fromPage == 3003) {
                    totalIncome = object.getDouble("TOTINC");
                    totlaExp = object.getDouble("TOTEXP");
                    netPro = object.getDouble("NPAMI");
                } else if (fromPage == 3002) {
                    totalIncome = object.getDouble("TOTINCHYL");
                    totlaExp = object.getDouble("TOTEXPHYL");
                    netPro = object.getDouble("NP");
                }

                depreciation = object.getDouble("DEPN");

                interest = object.getDouble("INT");
                proBefTax = object.getDouble("PBT");
                bookVal = object.getDouble("BV");
                faceVal = object.getDouble("FV");
                nii = object.getDouble("NII");
                othInc = object.getDouble("OTHINC");
                eps = object.getDouble("EPS");

                intEarned = object.getDouble("STO");
                expenses = object.getDouble("EXPENSES");

                String dtStrYr = "";

                SimpleDateFormat sdfYr = new SimpleDateFormat("yyyyMM");

                Date date = null;

                try {
                    date = sdfYr.parse(dtStr);
                    sdfYr = new SimpleDateFormat("yyyy");

                    dtStrYr = sdfYr.format(date);
                } catch (ParseException e) {
                    Crashlytics.logException(e);
                }

                getset.setYear(dtStrYr);
                getset.setDate(yrStr);
                getset.setSecCode(secCodeStr);
                getset.setTotalIncome(totalIncome);
                getset.setTotlaExp(totlaExp);
                getset.setNetPro(netPro);
                getset.setDepreciation(depreciation);
                getset.setInterest(interest);
                getset.setProBefTax(proBefTax);

                getset.setBookVal2(bookVal);
                getset.setFaceVal(faceVal);
                getset.setNii(nii);
                getset.setOthInc(othInc);
                getset.setEps2(eps);

                getset.setIntEarned(intEarned);
                getset.setExpenses(expenses);

                hmFnm.add(getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return hmFnm;
    }

    /**
     * Reads only the first element, giving shareholding totals and percentages per category. An
     * empty array throws, and the result is an empty list.
     */
    public ArrayList<GetSetShareHolding> fetchShareHold(JSONArray array) {
        ArrayList<GetSetShareHolding> hmSH = new ArrayList<>();

        try {
            JSONObject object = array.getJSONObject(0);

            GetSetShareHolding getset = new GetSetShareHolding();

            double totForeign = object.getDouble("NSFORN_TOT");
            double totInst = object.getDouble("NSINST_TOT");
            double totGvtHold = object.getDouble("NSGOVT_TOT");
            double totCorpHold = object.getDouble("TNPCORHOL");
            double totPromoter = object.getDouble("TPROMOTERS");
            double totPubOth = object.getDouble("TPUBOTH");
            double total = object.getDouble("NTOTSHARE");

            double perForeign = object.getDouble("NFORN_TOT");
            double perInst = object.getDouble("NINST_TO");
            double perGvtHold = object.getDouble("NGOVT_TOT");
            double perCorpHold = object.getDouble("HTNPCORHOL");
            double perPromoter = object.getDouble("HTPROMOTERS");
            double perPubOth = object.getDouble("HTPUBOTH");

            getset.setTotForeign(totForeign);
            getset.setTotInst(totInst);
            getset.setTotGvtHold(totGvtHold);
            getset.setTotCorpHold(totCorpHold);
            getset.setTotPromoter(totPromoter);
            getset.setTotPubOth(totPubOth);
            getset.setTotal(total);

            getset.setPerForeign(perForeign);
            getset.setPerInst(perInst);
            getset.setPerGvtHold(perGvtHold);
            getset.setPerCorpHold(perCorpHold);
            getset.setPerPromoter(perPromoter);
            getset.setPerPubOth(perPubOth);

            hmSH.add(getset);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return hmSH;
    }

    /**
     * Reads a caret-separated list of pipe-separated touchline records into a map keyed by
     * security id. The segment in field 1 of the first record sets the price decimals for every
     * record.
     */
    public HashMap<String, GetSetTL> readMiniTlString(String response) {
        HashMap<String, GetSetTL> hm = new HashMap<>();

        try {
            response = response.replaceAll("^\"|\"$", "");

            DecimalFormat df0 = new DecimalFormat("#0.00");
            DecimalFormat df00 = new DecimalFormat("#0.00");

            // Records are separated by "^"; each record holds
            // seg|segment|secId|ltp|change|percent|volume at indexes 0 to 6. A record with fewer
            // fields throws, and the map is returned as built so far.
            String str[] = response.split("\\^");

            if (str.length == 0)
                return hm;

            // Only the first record's segment is checked. A "C" switches prices and changes to
            // four decimals, and the percent keeps two.
            String seg = str[0].split("\\|")[1];

            int index = -1;

            if (seg.equals("C")) {
                index = 0;
            }

            switch (index) {
                case 0:
                    df00 = new DecimalFormat("#0.0000");
                    break;
            }

            for (int i = 0; i < str.length; i++) {
                String val[] = str[i].split("\\|");
                GetSetTL getset = new GetSetTL();

                String secID = val[2];
                String tradedQty = val[6];
                double ltp = Double.parseDouble(val[3]);
                double chng = Double.parseDouble(val[4]);
                double percChng = Double.parseDouble(val[5]);

                getset.setLtp(df00.format(ltp));
                getset.setChange(df00.format(chng));
                getset.setPercChng(df0.format(percChng));

                if (!tradedQty.equals(null))
                    getset.setVolume(tradedQty);

                hm.put(secID, getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return hm;
    }

    /**
     * Same as readTl but with no quote stripping, and every field always has two decimals whatever
     * the segment.
     */
    public HashMap<String, GetSetTL> readTl1(String response) {
        HashMap<String, GetSetTL> hm = new HashMap<>();

        try {
            DecimalFormat df00 = new DecimalFormat("#0.00");

            if (instanceOfJsonArray(response) == false) {
                return hm;
            }

            JSONArray array = new JSONArray(response);

            if (array.length() == 0) {
                return hm;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GetSetTL getset = new GetSetTL();

                String secID = object.getString("SId");
                String tradedQty = object.getString("Vol");
                double ltp = object.getDouble("ltp");
                double chng = object.getDouble("Chg");
                double percChng = object.getDouble("PChg");

                getset.setLtp(df00.format(ltp));
                getset.setChange(df00.format(chng));
                getset.setPercChng(df00.format(percChng));

                if (!tradedQty.equals(null))
                    getset.setVolume(tradedQty);

                hm.put(secID, getset);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return hm;
    }

    /**
     * Reads the account holder's personal details from the first element of an array. It returns a
     * one-element list, or an empty list if a key is missing.
     */
    public ArrayList<GetSetDetailsP> fetchPersonalD(String res) {
        ArrayList<GetSetDetailsP> array = new ArrayList<>();

        GetSetDetailsP obj = new GetSetDetailsP();

        try {
            JSONArray jsonArray = new JSONArray(res);

            JSONObject jsonObj = jsonArray.getJSONObject(0);

            String aadhrNo = jsonObj.getString("AadharNumber");
            String address = jsonObj.getString("Address");
            String dob = jsonObj.getString("DOB");
            String name = jsonObj.getString("FullName");

            JSONArray landLine = jsonObj.getJSONArray("LandlineNumber");

            ArrayList<String> landLineArray = new ArrayList<>();

            // Always two landline slots. optString fills a missing index with "", so an array with
            // one number gives that number and "".
            for (int i = 0; i < 2; i++) {
                String no = landLine.optString(i, "");
                no = no.trim();

                landLineArray.add(no);
            }

            String mtfStat = jsonObj.getString("MTFStatus");
            String mobNo = jsonObj.getString("MobNumber");
            String panNo = jsonObj.getString("PanNumber");
            String emailID = jsonObj.getString("email");
            String sexStr = jsonObj.getString("sex");

            obj.setAadharNo(aadhrNo);
            obj.setAddress(address);
            obj.setDob(dob);
            obj.setFullName(name);
            obj.setLandlineNo1(landLineArray.get(0));
            obj.setLandlineNo2(landLineArray.get(1));
            obj.setMtfStatus(mtfStat);
            obj.setMobNo(mobNo);
            obj.setPanNo(panNo);
            obj.setEmailID(emailID);
            obj.setSex(sexStr);

            array.add(obj);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads bank details from one object. A missing key gives an empty list.
     */
    public ArrayList<GetSetBankD> fetchBankD(String res) {
        ArrayList<GetSetBankD> array = new ArrayList<>();

        GetSetBankD obj = new GetSetBankD();

        try {
            JSONObject jsonObj = new JSONObject(res);

            String accNo = jsonObj.getString("AccountNumber");
            String bName = jsonObj.getString("BankName");
            String ifsc = jsonObj.getString("IFSCCode");

            obj.setAccNo(accNo);
            obj.setBankName(bName);
            obj.setIfsc(ifsc);

            array.add(obj);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads depository account details, with up to three joint holders and up to three nominees.
     */
    public ArrayList<GetSetDpAccD> fetchDpAccD(String res) {
        ArrayList<GetSetDpAccD> array = new ArrayList<>();

        GetSetDpAccD obj = new GetSetDpAccD();

        try {
            JSONObject object = new JSONObject(res);

            String ammAmt = object.getString("AMCAmount");
            String amcDueDt = object.getString("AMCDueDate");
            String dpAccNo = object.getString("DPAccountNumber");
            String dpLedger = object.getString("DPLedger");

            JSONArray jointHolderArray = object.getJSONArray("JointHolder");

            ArrayList<String> jointHolderList = new ArrayList<>();

            for (int i = 0; i < jointHolderArray.length(); i++) {
                String jointHolder = jointHolderArray.get(i).toString();
                jointHolderList.add(jointHolder);

                // After the third element, i is set past the end to stop the loop, so at most
                // three entries are taken.
                if (i == 2)
                    i = jointHolderArray.length() + 1;
            }

            JSONArray nomineeArray = object.getJSONArray("NomineeName");

            ArrayList<String> nomineeList = new ArrayList<>();

            for (int i = 0; i < nomineeArray.length(); i++) {
                String nominee = nomineeArray.get(i).toString();
                // Every space is removed, not only the ones at the ends, so "A B" becomes "AB".
                nominee = nominee.replace(" ", "");

                nomineeList.add(nominee);

                if (i == 2)
                    i = nomineeArray.length() + 1;
            }

            String poaStatus = object.getString("POAStatus");

            obj.setAmcAcc(ammAmt);
            obj.setAmcDue(amcDueDt);
            obj.setDpAccNo(dpAccNo);
            obj.setDpLedger(dpLedger);

            // Fills as many holder slots as there are names. With none, every holder slot stays
            // unset.
            switch (jointHolderList.size()) {
                case 3:
                    obj.setJointH1(jointHolderList.get(0));
                    obj.setJointH2(jointHolderList.get(1));
                    obj.setJointH3(jointHolderList.get(2));
                    break;

                case 2:
                    obj.setJointH1(jointHolderList.get(0));
                    obj.setJointH2(jointHolderList.get(1));
                    break;

                case 1:
                    obj.setJointH1(jointHolderList.get(0));
                    break;
            }

            switch (nomineeList.size()) {
                case 3:
                    obj.setNomineeName1(nomineeList.get(0));
                    obj.setNomineeName2(nomineeList.get(1));
                    obj.setNomineeName3(nomineeList.get(2));
                    break;

                case 2:
                    obj.setNomineeName1(nomineeList.get(0));
                    obj.setNomineeName2(nomineeList.get(1));
                    break;

                case 1:
                    obj.setNomineeName1(nomineeList.get(0));
                    break;
            }

            obj.setPoaStatus(poaStatus);

            array.add(obj);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads trading details. The segment list is read twice, once as "Exchange Segment" and once
     * with "-ECNStatus" added, with at most ten segments each time.
     */
    public ArrayList<GetSetTrD> fetchTradeD(String res) {
        ArrayList<GetSetTrD> array = new ArrayList<>();
        GetSetTrD obj = new GetSetTrD();

        try {
            JSONObject object = new JSONObject(res);

            String branch = object.getString("Branch");
            String clientType = object.getString("ClientType");
            String subBr = object.getString("SubBroker");

            JSONArray segArray = object.getJSONArray("SegmentList");

            ArrayList<String> segmentArray = new ArrayList<>();
            ArrayList<String> ecnArray = new ArrayList<>();

            // Capped at ten segments. Both lists come from the same elements in the same order, so
            // index j matches in both.
            for (int i = 0; i < Math.min(segArray.length(), 10); i++) {
                JSONObject segObj = segArray.getJSONObject(i);

                String str = segObj.getString("Exchange") + " " + segObj.getString("Segment") + "-" + segObj.getString("ECNStatus");

                ecnArray.add(str);
            }

            for (int i = 0; i < Math.min(segArray.length(), 10); i++) {
                JSONObject segObj = segArray.getJSONObject(i);

                String str = segObj.getString("Exchange") + " " + segObj.getString("Segment");

                segmentArray.add(str);
            }

            obj.setSegList(segmentArray);
            obj.setEcnList(ecnArray);

            obj.setBranch(branch);
            obj.setClientType(clientType);
            obj.setSubBroker(subBr);

            array.add(obj);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads ledger rows. The check returns when i reaches 11, so at most eleven rows, indexes 0 to
     * 10, are kept.
     */
    public ArrayList<GetSetLedReport> fetchReport(String res) {
        ArrayList<GetSetLedReport> array = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(res);

            for (int i = 0; i < jsonArray.length(); i++) {
                GetSetLedReport obj = new GetSetLedReport();

                if (i > 10)
                    return array;

                JSONObject object = jsonArray.getJSONObject(i);

                String amount = object.getString("Amount");
                String newBalance = object.getString("newbalance");
                String exch = object.getString("ENTITY");
                String seg = object.getString("SEGMENT");
                String vouDt = object.getString("VOUDT");
                String effectDt = object.getString("edt");
                String vouType = object.getString("Vdesc");
                String narration = object.getString("narration");

                obj.setAmount(amount);
                obj.setExch(exch);
                obj.setSeg(seg);
                obj.setVouDate(vouDt);
                obj.setVouType(vouType);
                obj.setBalance(newBalance);
                obj.setEffdate(effectDt);
                obj.setNarration(narration);

                array.add(obj);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Copies account scrip rows, symbol, quantity and value, as text.
     */
    public ArrayList<GetSetAccScrip> fetchAcc(String res) {
        ArrayList<GetSetAccScrip> array = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(res);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                GetSetAccScrip object = new GetSetAccScrip();

                String sym = obj.getString("Symbol");
                String qty = obj.getString("Quantity");
                String value = obj.getString("Value");

                object.setSymbol(sym);
                object.setQuantity(qty);
                object.setValue(value);

                array.add(object);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Copies scrip-wise ledger rows, account, quantity, symbol and value, as text.
     */
    public ArrayList<GetSetLScripWise> fetchSecurity(String res) {
        ArrayList<GetSetLScripWise> array = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(res);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                GetSetLScripWise obj = new GetSetLScripWise();

                String account = object.getString("Account");
                String qty = object.getString("Quantity");
                String symbol = object.getString("Symbol");
                String value = object.getString("Value");

                obj.setAccount(account);
                obj.setQty(qty);
                obj.setSymbol(symbol);
                obj.setValue(value);

                array.add(obj);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return array;
    }

    /**
     * Reads touchline objects into a map keyed by bare security id, not by the full key. Unlike
     * most readers it returns null, not an empty map, when the text is not a JSON array.
     */
    public HashMap<String, GetSetTL2> fetchTlData(String response) {
        HashMap<String, GetSetTL2> hm = new HashMap<>();

        if (instanceOfJsonArray(response) == false) {
            return null;
        }

        try {
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                GetSetTL2 getset = new GetSetTL2();

                getset.setSeg(object.getJSONObject("bHeader").getString("seg"));

                DecimalFormat df0 = new DecimalFormat("#0.00");

                // Prices use four decimals for segment "C" and two for the rest. The percent
                // always uses two.
                switch (getset.getSeg()) {
                    case "C":
                        df0 = new DecimalFormat("#0.0000");
                        break;
                }

                DecimalFormat df00 = new DecimalFormat("#0.00");

                getset.setSecID(object.getString("iExchSecurityId"));
                getset.setExch(object.getJSONObject("bHeader").getString("ei"));
                getset.setLtp(df0.format(object.getDouble("fLastTradedPrice")));
                getset.setAvgPrc(df0.format(object.getDouble("fAverageTradePrice")));
                getset.setPrevClose(df0.format(object.getDouble("fClosePrice")));
                getset.setOpen(df0.format(object.getDouble("fOpenPrice")));
                getset.setHigh(df0.format(object.getDouble("fHighPrice")));
                getset.setLow(df0.format(object.getDouble("fLowPrice")));
                getset.setBidPrc(df0.format(object.getDouble("fTouchBuyPrice")));
                getset.setAskPrc(df0.format(object.getDouble("fTouchSellPrice")));
                getset.setBidQty(object.getString("iTouchBuyQty"));
                getset.setAskQty(object.getString("iTouchSellQty"));
                getset.setVolume(object.getString("iVolTradedToday"));
                getset.setLtt(object.getString("sLastTradeTime"));

                getset.setOi(object.getString("iOI"));

                double chng = object.getDouble("fNetPriceChange");
                double close = object.getDouble("fClosePrice");

                double percChng = 0;

                // Percent is 100 × change / close, e.g. 100 × (1.5 / 60) = 2.5, shown as "2.50". A
                // zero close gives 0.
                if (close != 0) {
                    percChng = (100 * (chng / close));
                }

                getset.setPercChng(df00.format(percChng));
                getset.setChange(df0.format(chng));

                getset.setKey(getset.getSecID() + "-" + getset.getSeg() + "-" + getset.getExch());

                // If two rows share a security id from different exchanges, the later row replaces
                // the earlier one.
                hm.put(getset.getSecID(), getset);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return hm;
    }

    /**
     * Converts parsed GetSetSymbolNew entries into GetSetSymbol. Names follow the same segment
     * rule as readJsonObjSym, and the expiry is rewritten as a day-month-year date. One try wraps
     * the loop, so one bad entry, such as an unparsable expiry, ends the conversion and keeps the
     * earlier symbols.
     */
    public ArrayList<GetSetSymbol> srchSymbol2(List<GetSetSymbolNew> symbolNewArray) {
        ArrayList<GetSetSymbol> symArray = new ArrayList<>();

        try {
            for (int i = 0; i < symbolNewArray.size(); i++) {
                GetSetSymbol getset = new GetSetSymbol();
                GetSetSymbolNew getSetSymbolNew = symbolNewArray.get(i);

                getset.setExch(getSetSymbolNew.getExchS().trim());
                getset.setSeg(getSetSymbolNew.getSegS().trim());
                getset.setInst(getSetSymbolNew.getInstS().trim());

                getset.setSecID(getSetSymbolNew.getSidS().trim());

                getset.setSeries(getSetSymbolNew.getSeriesS().trim());
                getset.setIsin(getSetSymbolNew.getISINCodeS().trim());

                if (getset.getSeg().equalsIgnoreCase("E")) {
                    getset.setSymLong(getSetSymbolNew.getCompNameT().trim());
                    getset.setSymShort(getSetSymbolNew.getSymT().trim());
                } else {
                    getset.setSymLong(getSetSymbolNew.getSymT().trim());
                    getset.setSymShort(getSetSymbolNew.getTradeSymT().trim());
                }

                getset.setTradeSym(getSetSymbolNew.getTradeSymT().trim());
                getset.setTickSize(getSetSymbolNew.getNSETickSizeD());

                getset.setlCkt(getSetSymbolNew.getLoweCktD());
                getset.setuCkt(getSetSymbolNew.getUpperCktD());

                getset.setLotSize(getSetSymbolNew.getnSERegularLotI());
                getset.setOptnType(getSetSymbolNew.getOptTypeS().trim());
                getset.setUnderlying(getSetSymbolNew.getTickerT().trim());

                getset.setUnderlyingSecID(getSetSymbolNew.getUnderLyingIdS().trim());


                // The expiry timestamp is read as UTC and then written in India time as
                // "dd-MMM-yyyy". Because India time is five and a half hours ahead, a UTC time
                // after 18:30 moves to the next calendar day.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date date = df.parse(getSetSymbolNew.getExpDateS());

                SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
                df2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                // Parsing the formatted text and formatting it again gives the same string.
                // expDate is the India-time date text.
                date = df2.parse(df2.format(date));
                String expDate = df2.format(date);

                getset.setExpiry(expDate);
                getset.setExpDate(expDate);

                getset.setExpCode(getSetSymbolNew.getExpCodeS().trim());
                getset.setKey(getset.getSecID().trim() + "-" + getset.getSeg().trim() + "-" + getset.getExch().trim());

                // Adding "" turns the strike into text, so it is never empty and is always
                // reformatted. For example, 150.0 becomes "150" and 152.5 becomes "152.5".
                String strkPrc = getSetSymbolNew.getStrikeD() + "";

                if (!strkPrc.equals(""))
                    strkPrc = new DecimalFormat("#.##").format(Double.parseDouble(strkPrc));

                getset.setStrkPrc(strkPrc);

                // The lot unit is copied only for MCX symbols. The multiplier on the next line is
                // cast to long and set for every exchange.
                if (getset.getExch().toLowerCase().equals("mcx"))
                   getset.setLotUnit(getSetSymbolNew.getLOTUNITSS().trim());

                getset.setMultiplier((long) getSetSymbolNew.getMcxMultiplierI());

                symArray.add(getset);
            }

        } catch (Exception e) {
            Log.e("readJsonObjSym", e.toString());
        }

        return symArray;
    }

    /**
     * Reads caret-separated full-quote records into a map keyed by security id. Each record has
     * price fields, totals and five levels of market depth, and the segment of the first record
     * decides the price decimals for every record.
     */
    public HashMap<String, GetSetTL> readLargeTlString(String response) {
        HashMap<String, GetSetTL> hm = new HashMap<>();

        try {
            response = response.replaceAll("^\"|\"$", "");

            DecimalFormat df00 = new DecimalFormat("#0.00");
            DecimalFormat df0 = null;

            String str[] = response.split("\\^");

            if (str.length == 0)
                return hm;

            // A "C" in field 1 of the first record switches every price in the response to four
            // decimals. The percent always keeps two.
            String seg = str[0].split("\\|")[1];

            if (seg.equals("C"))
                df0 = new DecimalFormat("#0.0000");
            else
                df0 = new DecimalFormat("#0.00");

            for (int i = 0; i < str.length; i++) {
                String val[] = str[i].split("\\|");
                GetSetTL getset = new GetSetTL();

                // Pipe fields are [2] secId, [3] ltp, [4] average price, [5] open, [6] high, [7]
                // low, [8] close, [9] change, [10] percent, [15] last traded quantity, [16] OI,
                // [17] and [18] total buy and sell, [19] volume, and [22] to [26] the depth
                // levels. A shorter record throws and ends the reading.
                String secID = val[2];

                Double lastTradePrice = Double.parseDouble(val[3]);
                Double avgTradePrice = Double.parseDouble(val[4]);
                Double open = Double.parseDouble(val[5]);
                Double high = Double.parseDouble(val[6]);
                Double low = Double.parseDouble(val[7]);
                Double close = Double.parseDouble(val[8]);
                Double netPriceChange = Double.parseDouble(val[9]);
                Double percentChange = Double.parseDouble(val[10]);

                String OI = val[16];
                String ltq = val[15];
                Double totalBuyQty = Double.parseDouble(val[17]);
                Double totalSellQty = Double.parseDouble(val[18]);
                String tradedQty = val[19];

                double tradeValue;

                // Trade value is average price × volume / 100000, e.g. 250 × 40000 / 100000 = 100,
                // shown with the price format.
                double voldbl = Long.parseLong(tradedQty)*1.00;

                tradeValue = (avgTradePrice*voldbl)/100000;

                getset.setTradeValue("" + df0.format(tradeValue));

                // The five depth fields are joined with "|" and split again, giving exactly five
                // levels, since none of them can hold a pipe after the first split.
                String _20Depth = val[22] + "|" + val[23] + "|" + val[24] + "|" + val[25] + "|" + val[26];

                String _20depth[] = _20Depth.split("\\|");

                Log.e("Depth String", "=================" + _20Depth);

                String askPrice[], askQty[], bidPrice[], bidQty[], ask_ordNos[], bid_ordNos[];

                askPrice = new String[_20depth.length];
                askQty = new String[_20depth.length];
                bidPrice = new String[_20depth.length];
                bidQty = new String[_20depth.length];
                ask_ordNos = new String[_20depth.length];
                bid_ordNos = new String[_20depth.length];

                for (int j = 0; j < _20depth.length; j++) {

                    // Each level is bidOrders#bidQty#bidPrice#askOrders#askQty#askPrice. Prices
                    // are formatted, and quantities and order counts are kept as text.
                    String _20_depth_val[] = _20depth[j].split("#");

                    String bid_ordNo = _20_depth_val[0];
                    String bid_qty = _20_depth_val[1];
                    String bid_price = _20_depth_val[2];
                    String ask_ordNo = _20_depth_val[3];
                    String ask_qty = _20_depth_val[4];
                    String ask_price = _20_depth_val[5];

                    askPrice[j] = df0.format(Double.parseDouble(ask_price));
                    askQty[j] = ask_qty;
                    bidPrice[j] = df0.format(Double.parseDouble(bid_price));
                    bidQty[j] = bid_qty;

                    ask_ordNos[j] = ask_ordNo;
                    bid_ordNos[j] = bid_ordNo;
                }

                getset.setLtp(df0.format(lastTradePrice));
                getset.setChange(df0.format(netPriceChange));

                getset.setPercChng(df00.format(percentChange));

                getset.setVolume(tradedQty);
                getset.setLtp(df0.format(lastTradePrice));
                getset.setAtp(df0.format(avgTradePrice));
                getset.setOpen(df0.format(open));
                getset.setHigh(df0.format(high));
                getset.setLow(df0.format(low));
                getset.setClose(df0.format(close));
                getset.setChange(df0.format(netPriceChange));
                // Total buy and sell quantities use the price format, so for a "C" response a
                // total of 500 is shown as "500.0000".
                getset.setTotalBuyQty(df0.format(totalBuyQty));
                getset.setTotalSellQty(df0.format(totalSellQty));
                getset.setPercChng(df00.format(percentChange));
                getset.setVolume(tradedQty);

                getset.setApArray(askPrice);
                getset.setAqArray(askQty);
                getset.setBpArray(bidPrice);
                getset.setBqArray(bidQty);

                getset.setaOrdArray(ask_ordNos);
                getset.setbOrdArray(bid_ordNos);

                getset.setOi(OI);
                getset.setLast_trade_qty(ltq);

                hm.put(secID, getset);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        return hm;
    }
}
