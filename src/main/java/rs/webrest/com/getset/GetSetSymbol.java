/*
 * Holds one tradable instrument's reference details together with its latest market quote in one
 * mutable, serializable object. The reference details are the trading and display symbols,
 * instrument, segment, exchange, expiry, lot and tick size, circuit limits, option type and
 * strike. The quote covers prices, change, volume, open interest and buy and sell depth arrays.
 * Every accessor reads or writes a single field directly, with no validation and no derived
 * values, so callers keep fields such as change and ltp consistent. Most String fields start empty
 * and numbers at zero, while ltt and the six depth arrays start as null.
 */
package rs.webrest.com.getset;

import java.io.Serializable;

public class GetSetSymbol implements Serializable {

    /**
     * Java serialization compares this value when reading a stream back, so changing it makes
     * earlier serialized instances fail to load with InvalidClassException. Every field type here
     * is a String, a primitive or a String array, and these serialize without extra work.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These start as empty strings so a fresh object can be printed or compared without null
     * checks. The setters accept null, so that holds only until a caller passes one.
     */
    private String tradeSym = "", nseSym = "", symShort = "", symLong = "";
    private String inst = "", seg = "", exch = "", expDate = "", secID = "";
    private long lotSize = 0;
    /**
     * tickSize and the circuit limits uCkt and lCkt start at 0.0. No setter checks that lCkt is
     * below uCkt or that tickSize is positive.
     */
    private double tickSize = 0.00, uCkt = 0.00, lCkt = 0.00;
    private String optnType = "", strkPrc = "", underlying = "", key = "";
    private String underlyingSecID = "", expCode = "", lotUnit = "";
    private long multiplier = 0;
    private String groupSeries = "", series = "";
    private String isin = "";
    private boolean isChanged = false;
    private String high = "", low = "", open = "";
    private String close = "", lower = "";
    private double trigerPrc = 0.00;
    /**
     * OI and Oi are two separate fields reached through getOI/setOI and getOi/setOi. Writing one
     * never updates the other, so a reader must use the same pair the writer used.
     */
    private String type = "", OI = "", Oi = "";
    /**
     * Last_trade_qty starts as "0" rather than empty, so an object with no trade yet still reports
     * a numeric quantity.
     */
    private String TotalSellQty = "", TotalBuyQty = "", Last_trade_qty = "0";
    private String tradeValue = "0";


    /**
     * The six depth arrays start as null, not empty, so callers must null-check them before
     * reading length. The setters keep the caller's array reference and the getters hand back that
     * same reference, so an element changed on either side is seen by both.
     */
    private String[] bOrdArray;
    private String[] aOrdArray;
    private String[] apArray;
    private String[] aqArray;
    private String[] bpArray;
    private String[] bqArray;

    /**
     * Each quote value is stored as given. Setting ltp does not recompute change or percChng;
     * callers must set those themselves.
     */
    private double ltp = 0.00, Atp = 0.00, change = 0.00, percChng = 0.00;
    /**
     * This field backs getTradeValue and setTradeValue. It is separate from the lowercase
     * tradeValue field above, which starts as "0", while this one starts empty.
     */
    private String TradeValue = "";
    private double UpperC = 0.00;
    private boolean isfav = false;
    private long volume = 0;
    /**
     * These are plain int colour values that start at 0; the class stores them without
     * interpreting them.
     */
    private int ltpColor = 0, ltpBgColor = 0;
    private String expiry = "";
    private boolean isOmnesys = false;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getTrigerPrc() {
        return trigerPrc;
    }

    public void setTrigerPrc(double trigerPrc) {
        this.trigerPrc = trigerPrc;
    }

    public String getOI() {
        return OI;
    }

    public void setOI(String oi) {
        OI = oi;
    }

    public String getOi() {
        return Oi;
    }

    public void setOi(String oi) {
        Oi = oi;
    }

    public String getLast_trade_qty() {
        return Last_trade_qty;
    }

    public void setLast_trade_qty(String last_trade_qty) {
        this.Last_trade_qty = last_trade_qty;
    }

    public String getTradeValue() {
        return TradeValue;
    }

    public void setTradeValue(String tradeValue) {
        TradeValue = tradeValue;
    }

    /**
     * UpperC is assigned only at its declaration and setUpperC keeps nothing, so this returns 0.0
     * for every instance.
     */
    public double getUpperC() {
        return UpperC;
    }

    public void setUpperC(double upperC) {
        // The value is not stored.
    }

    public String getLower() {
        return lower;
    }

    public void setLower(String lower) {
        this.lower = lower;
    }

    /**
     * This leaves the String field lower unchanged; only setLower writes it.
     */
    public void setLowerC(double lowerC) {
        // The value is not stored.
    }

    public String getTotalSellQty() {
        return TotalSellQty;
    }

    public void setTotalSellQty(String totalSellQty) {
        TotalSellQty = totalSellQty;
    }

    public String getTotalBuyQty() {
        return TotalBuyQty;
    }

    public void setTotalBuyQty(String totalBuyQty) {
        TotalBuyQty = totalBuyQty;
    }

    public String[] getbOrdArray() {
        return bOrdArray;
    }

    public void setbOrdArray(String[] bOrdArray) {
        this.bOrdArray = bOrdArray;
    }

    public String[] getaOrdArray() {
        return aOrdArray;
    }

    public void setaOrdArray(String[] aOrdArray) {
        this.aOrdArray = aOrdArray;
    }

    public String[] getApArray() {
        return apArray;
    }

    public void setApArray(String[] apArray) {
        this.apArray = apArray;
    }

    public String[] getAqArray() {
        return aqArray;
    }

    public void setAqArray(String[] aqArray) {
        this.aqArray = aqArray;
    }

    public String[] getBpArray() {
        return bpArray;
    }

    public void setBpArray(String[] bpArray) {
        this.bpArray = bpArray;
    }

    public String[] getBqArray() {
        return bqArray;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    /**
     * The flag changes only through setChanged, and no other setter raises it. Code that edits
     * fields must also call setChanged(true) if readers rely on the flag.
     */
    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public String getGroupSeries() {
        return groupSeries;
    }

    public void setGroupSeries(String groupSeries) {
        this.groupSeries = groupSeries;
    }

    public long getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(long multiplier) {
        this.multiplier = multiplier;
    }

    public String getLotUnit() {
        return lotUnit;
    }

    public void setLotUnit(String lotUnit) {
        this.lotUnit = lotUnit;
    }

    public String getExpCode() {
        return expCode;
    }

    public void setExpCode(String expCode) {
        this.expCode = expCode;
    }

    /**
     * The favourite flag starts false and changes only through setIsfav.
     */
    public boolean isfav() {
        return isfav;
    }

    public void setIsfav(boolean isfav) {
        this.isfav = isfav;
    }

    public void setBqArray(String[] bqArray) {
        this.bqArray = bqArray;
    }

    public boolean isOmnesys() {
        return isOmnesys;
    }

    public void setIsOmnesys(boolean isOmnesys) {
        this.isOmnesys = isOmnesys;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getUnderlyingSecID() {
        return underlyingSecID;
    }

    public void setUnderlyingSecID(String underlyingSecID) {
        this.underlyingSecID = underlyingSecID;
    }

    /**
     * ltt is declared here rather than with the other fields and, unlike them, has no initialiser.
     * getLtt therefore returns null until setLtt is called.
     */
    private String ltt;

    public String getLtt() {
        return ltt;
    }

    public void setLtt(String ltt) {
        this.ltt = ltt;
    }

    public int getLtpBgColor() {
        return ltpBgColor;
    }

    public void setLtpBgColor(int ltpBgColor) {
        this.ltpBgColor = ltpBgColor;
    }

    public int getLtpColor() {
        return ltpColor;
    }

    public void setLtpColor(int ltpColor) {
        this.ltpColor = ltpColor;
    }

    public double getLtp() {
        return ltp;
    }

    public void setLtp(double ltp) {
        this.ltp = ltp;
    }

    public double getAtp() {
        return Atp;
    }

    public void setAtp(double atp) {
        Atp = atp;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getPercChng() {
        return percChng;
    }

    public void setPercChng(double percChng) {
        this.percChng = percChng;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUnderlying() {
        return underlying;
    }

    public void setUnderlying(String underlying) {
        this.underlying = underlying;
    }

    public String getTradeSym() {
        return tradeSym;
    }

    public void setTradeSym(String tradeSym) {
        this.tradeSym = tradeSym;
    }

    public String getSymShort() {
        return symShort;
    }

    public void setSymShort(String symShort) {
        this.symShort = symShort;
    }

    public String getSymLong() {
        return symLong;
    }

    public void setSymLong(String symLong) {
        this.symLong = symLong;
    }

    public String getInst() {
        return inst;
    }

    public void setInst(String inst) {
        this.inst = inst;
    }

    public String getSeg() {
        return seg;
    }

    public void setSeg(String seg) {
        this.seg = seg;
    }

    public String getExch() {
        return exch;
    }

    public void setExch(String exch) {
        this.exch = exch;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getSecID() {
        return secID;
    }

    public void setSecID(String secID) {
        this.secID = secID;
    }

    public long getLotSize() {
        return lotSize;
    }

    public void setLotSize(long lotSize) {
        this.lotSize = lotSize;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public double getuCkt() {
        return uCkt;
    }

    public void setuCkt(double uCkt) {
        this.uCkt = uCkt;
    }

    public double getlCkt() {
        return lCkt;
    }

    public void setlCkt(double lCkt) {
        this.lCkt = lCkt;
    }

    public String getOptnType() {
        return optnType;
    }

    public void setOptnType(String optnType) {
        this.optnType = optnType;
    }

    public String getStrkPrc() {
        return strkPrc;
    }

    public void setStrkPrc(String strkPrc) {
        this.strkPrc = strkPrc;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }
}
