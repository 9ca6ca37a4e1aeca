/*
 * Holds the live quote of one scrip as strings, with scalar fields defaulting to "0" and the six
 * depth arrays defaulting to null. Setters replace whole values, so a reader that took a getter's
 * result earlier keeps the older value. Nothing here checks that the depth arrays have equal
 * lengths, so a reader indexing several of them together must check each length.
 */
package rs.webrest.com.getset;

/**
 * The live touchline of one scrip, values as the feed sends them (text), with the five
 * best bids and asks (JsonReader.readTl and the other tick readers). Values start at "0" so
 * they parse before the first tick.
 */
public class GetSetTL {

	/**
	 * A setter given null or non-numeric text removes the parseable default, so callers that parse
	 * these fields still need to handle bad input.
	 */
	private String ltp = "0";
	private String change = "0";
	private String percChng = "0";
	private String volume = "0";
	private String atp = "0";
	private String open = "0";
	private String high = "0";
	private String low = "0";
	private String close = "0";
	private String oi = "0";
	private String tradeValue = "0";
	private String last_trade_qty = "0";
	private String totalBuyQty = "0";
	private String totalSellQty = "0";
	/**
	 * Unlike the scalar fields, the depth arrays start as null, so code that reads them before the
	 * first depth update must check for null before indexing.
	 */
	private String[] bpArray;
	private String[] bqArray;
	private String[] bOrdArray;
	private String[] apArray;
	private String[] aqArray;
	private String[] aOrdArray;

	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getPercChng() {
		return percChng;
	}

	public void setPercChng(String percChng) {
		this.percChng = percChng;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getAtp() {
		return atp;
	}

	public void setAtp(String atp) {
		this.atp = atp;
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

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public String getOi() {
		return oi;
	}

	public void setOi(String oi) {
		this.oi = oi;
	}

	public String getTradeValue() {
		return tradeValue;
	}

	public void setTradeValue(String tradeValue) {
		this.tradeValue = tradeValue;
	}

	public String getLast_trade_qty() {
		return last_trade_qty;
	}

	public void setLast_trade_qty(String last_trade_qty) {
		this.last_trade_qty = last_trade_qty;
	}

	public String getTotalBuyQty() {
		return totalBuyQty;
	}

	public void setTotalBuyQty(String totalBuyQty) {
		this.totalBuyQty = totalBuyQty;
	}

	public String getTotalSellQty() {
		return totalSellQty;
	}

	public void setTotalSellQty(String totalSellQty) {
		this.totalSellQty = totalSellQty;
	}

	public String[] getBpArray() {
		return bpArray;
	}

	/**
	 * The setter stores the array reference itself, so later writes by the caller to that array
	 * show through getBpArray. The same holds for the other five array setters.
	 */
	public void setBpArray(String[] bpArray) {
		this.bpArray = bpArray;
	}

	public String[] getBqArray() {
		return bqArray;
	}

	public void setBqArray(String[] bqArray) {
		this.bqArray = bqArray;
	}

	public String[] getbOrdArray() {
		return bOrdArray;
	}

	public void setbOrdArray(String[] bOrdArray) {
		this.bOrdArray = bOrdArray;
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

	public String[] getaOrdArray() {
		return aOrdArray;
	}

	public void setaOrdArray(String[] aOrdArray) {
		this.aOrdArray = aOrdArray;
	}
}
