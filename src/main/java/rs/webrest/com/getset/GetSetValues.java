/*
 * Mutable holder for one instrument's quote snapshot, kept entirely as Strings: prices and
 * changes, volume and trade value, two time strings, buy and sell totals, period highs and lows,
 * and six five-slot arrays. Every numeric field starts as "0" and the two time strings start
 * empty, so a fresh object can be displayed before any data arrives without null checks on those
 * fields. Nothing is parsed or validated. Setters store whatever text or array they are given, and
 * getters hand it back unchanged.
 */
package rs.webrest.com.getset;

public class GetSetValues {
    /**
     * Defaults are the text "0" rather than null, so a consumer that parses or prints a field
     * before its setter runs gets zero instead of a NullPointerException.
     */
    private String ltp = "0";
    private String percChng = "0";
    private String change = "0";
    private String atp = "0";
    private String close = "0";
    private String open = "0";
    private String high = "0";
    private String low = "0";
    private String lCkt = "0";
    private String uCkt = "0";
    private String volume = "0";
    private String oi = "0";
    private String tradeValue = "0";
    private String last_trade_qty = "0";
    /**
     * ltt and lut default to empty text instead of "0", so an unset time shows blank rather than a
     * zero.
     */
    private String ltt = "";
    private String lut = "";
    /**
     * totalBuy and totalSell share one declaration but are independent fields, each defaulting to
     * "0".
     */
    private String totalBuy = "0", totalSell = "0";
    private String r1 = "0";
    private String r2 = "0";
    private String r3 = "0";
    private String pivot = "0";
    private String s1 = "0";
    private String s2 = "0";
    private String s3 = "0";
    private String yrLow = "0";
    private String yrHigh = "0";
    private String monthLow = "0";
    private String monthHigh = "0";
    private String weekLow = "0";
    private String weekHigh = "0";
    private String twoWeekLow = "0";
    private String twoWeekHigh = "0";
    /**
     * Each array comes from its own setZeroValue call, so no two fields or objects share an array;
     * these two pass true and start as five "0.00" entries.
     */
    private String[] apArray = setZeroValue(true);
    private String[] bpArray = setZeroValue(true);
    /**
     * The remaining four arrays pass false and start as five "0" entries instead of "0.00".
     */
    private String[] bOrdArray = setZeroValue(false);
    private String[] aOrdArray = setZeroValue(false);
    private String[] aqArray = setZeroValue(false);
    private String[] bqArray = setZeroValue(false);

    public String getLast_trade_qty() {
        return last_trade_qty;
    }

    public void setLast_trade_qty(String last_trade_qty) {
        this.last_trade_qty = last_trade_qty;
    }

    public String getLut() {
        return lut;
    }

    public void setLut(String lut) {
        this.lut = lut;
    }

    public String getTradeValue() {
        return tradeValue;
    }

    public void setTradeValue(String tradeValue) {
        this.tradeValue = tradeValue;
    }

    public String getOi() {
        return oi;
    }

    public void setOi(String oi) {
        this.oi = oi;
    }

    public String getR1() {
        return r1;
    }

    public void setR1(String r1) {
        this.r1 = r1;
    }

    public String getR2() {
        return r2;
    }

    public void setR2(String r2) {
        this.r2 = r2;
    }

    public String getR3() {
        return r3;
    }

    public void setR3(String r3) {
        this.r3 = r3;
    }

    public String getPivot() {
        return pivot;
    }

    public void setPivot(String pivot) {
        this.pivot = pivot;
    }

    public String getS1() {
        return s1;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getS3() {
        return s3;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public String getYrLow() {
        return yrLow;
    }

    public void setYrLow(String yrLow) {
        this.yrLow = yrLow;
    }

    public String getYrHigh() {
        return yrHigh;
    }

    public void setYrHigh(String yrHigh) {
        this.yrHigh = yrHigh;
    }

    public String getMonthLow() {
        return monthLow;
    }

    public void setMonthLow(String monthLow) {
        this.monthLow = monthLow;
    }

    public String getMonthHigh() {
        return monthHigh;
    }

    public void setMonthHigh(String monthHigh) {
        this.monthHigh = monthHigh;
    }

    public String getWeekLow() {
        return weekLow;
    }

    public void setWeekLow(String weekLow) {
        this.weekLow = weekLow;
    }

    public String getWeekHigh() {
        return weekHigh;
    }

    public void setWeekHigh(String weekHigh) {
        this.weekHigh = weekHigh;
    }

    public String getTwoWeekLow() {
        return twoWeekLow;
    }

    public void setTwoWeekLow(String twoWeekLow) {
        this.twoWeekLow = twoWeekLow;
    }

    public String getTwoWeekHigh() {
        return twoWeekHigh;
    }

    public void setTwoWeekHigh(String twoWeekHigh) {
        this.twoWeekHigh = twoWeekHigh;
    }

    public String getLtp() {
        return ltp;
    }

    /**
     * Like every scalar setter here, this accepts null, which replaces the "0" default and is
     * returned as-is by the getter.
     */
    public void setLtp(String ltp) {
        this.ltp = ltp;
    }

    public String getPercChng() {
        return percChng;
    }

    public void setPercChng(String percChng) {
        this.percChng = percChng;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getAtp() {
        return atp;
    }

    public void setAtp(String atp) {
        this.atp = atp;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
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

    public String getlCkt() {
        return lCkt;
    }

    public void setlCkt(String lCkt) {
        this.lCkt = lCkt;
    }

    public String getuCkt() {
        return uCkt;
    }

    public void setuCkt(String uCkt) {
        this.uCkt = uCkt;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Array getters return the stored array itself, so a caller that writes into it also changes
     * this object's values.
     */
    public String[] getbOrdArray() {
        return bOrdArray;
    }

    /**
     * Array setters keep the caller's array without copying it or checking its length, so after a
     * set the five-slot default no longer holds and later writes by the caller show through here.
     */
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

    public void setBqArray(String[] bqArray) {
        this.bqArray = bqArray;
    }

    public String getTotalBuy() {
        return totalBuy;
    }

    public void setTotalBuy(String totalBuy) {
        this.totalBuy = totalBuy;
    }

    public String getTotalSell() {
        return totalSell;
    }

    public void setTotalSell(String totalSell) {
        this.totalSell = totalSell;
    }

    public String getLtt() {
        return ltt;
    }

    public void setLtt(String ltt) {
        this.ltt = ltt;
    }

    /**
     * Builds a fresh five-element array filled with "0.00" when isPrice is true and "0" otherwise;
     * it reads no instance state, which is why calling it from field initializers during
     * construction works.
     */
    private String[] setZeroValue(boolean isPrice) {
        String zeroValue = isPrice ? "0.00" : "0";
        return new String[]{zeroValue, zeroValue, zeroValue, zeroValue, zeroValue};
    }

}
