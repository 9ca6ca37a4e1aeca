/*
 * Holds one executed trade with every value as text, including price, qty and tradeValue, so any
 * arithmetic on a trade means parsing these strings first. Fields start as the empty string and
 * isfav starts false. Setters store values unchanged, and no field is derived from another.
 */
package rs.webrest.com.getset;

/**
 * One trade of the trade book (JsonReader.tradebook, FragOrderStatus, ILBA_TradeBook).
 */
public class GetSetTradeBook {

	private String time = "";
	private String buySell = "";
	private String tradeID = "";
	private String exchOrdNum = "";
	private String tradingSym = "";
	private String companyName = "";
	/**
	 * date and dateTime are separate fields: setDate does not touch dateTime, nor the reverse, so
	 * a caller must set each one it needs.
	 */
	private String date = "";
	private String dateTime = "";
	private String price = "";
	private String nestOrdNum = "";
	private String product = "";
	/**
	 * qty, price and tradeValue are independent strings. Setting price "10.5" and qty "4" leaves
	 * tradeValue empty rather than "42.0" until setTradeValue is called.
	 */
	private String qty = "";
	private String exch = "";
	private String key = "";
	private String tradeValue = "";
	/**
	 * isfav is a per-row flag that starts false and changes only through setIsfav.
	 */
	private boolean isfav = false;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBuySell() {
		return buySell;
	}

	public void setBuySell(String buySell) {
		this.buySell = buySell;
	}

	public String getTradeID() {
		return tradeID;
	}

	public void setTradeID(String tradeID) {
		this.tradeID = tradeID;
	}

	public String getExchOrdNum() {
		return exchOrdNum;
	}

	public void setExchOrdNum(String exchOrdNum) {
		this.exchOrdNum = exchOrdNum;
	}

	public String getTradingSym() {
		return tradingSym;
	}

	public void setTradingSym(String tradingSym) {
		this.tradingSym = tradingSym;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNestOrdNum() {
		return nestOrdNum;
	}

	public void setNestOrdNum(String nestOrdNum) {
		this.nestOrdNum = nestOrdNum;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTradeValue() {
		return tradeValue;
	}

	public void setTradeValue(String tradeValue) {
		this.tradeValue = tradeValue;
	}

	public boolean isfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}
}
