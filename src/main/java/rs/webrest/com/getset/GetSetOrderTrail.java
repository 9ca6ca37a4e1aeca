/*
 * Records one step of an order's history as twelve text fields with plain getters and setters. All
 * of them, prices and quantities included, are strings that start as "", so nothing here parses,
 * rounds or checks a number; a reader that needs arithmetic must parse them itself.
 */
package rs.webrest.com.getset;

/**
 * One step of an order's history, values as text (JsonReader.fetchOrderHistory,
 * OrderHistory, ILBA_OrderHistory).
 */
public class GetSetOrderTrail {

	/**
	 * Stored separately from price and qty and never computed from them, so the three values can
	 * disagree if set that way.
	 */
	private String tradeVal = "";
	private String qty = "";
	private String status = "";
	private String symShort = "";
	private String time = "";
	private String price = "";
	private String buySell = "";
	private String priceType = "";
	private String validity = "";
	/**
	 * Its accessors are spelled getdQty and setdQty, with a lower-case d after get and set.
	 */
	private String dQty = "";
	/**
	 * Stays "" unless set, so a step with no trigger price reads as "".
	 */
	private String trigPrc = "";
	/**
	 * Held as text, so leading zeros or letters in the exchange's order number are kept as given.
	 */
	private String exchOrderNum = "";

	public String getTradeVal() {
		return tradeVal;
	}

	public void setTradeVal(String tradeVal) {
		this.tradeVal = tradeVal;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSymShort() {
		return symShort;
	}

	public void setSymShort(String symShort) {
		this.symShort = symShort;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBuySell() {
		return buySell;
	}

	public void setBuySell(String buySell) {
		this.buySell = buySell;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public String getdQty() {
		return dQty;
	}

	public void setdQty(String dQty) {
		this.dQty = dQty;
	}

	public String getTrigPrc() {
		return trigPrc;
	}

	public void setTrigPrc(String trigPrc) {
		this.trigPrc = trigPrc;
	}

	public String getExchOrderNum() {
		return exchOrderNum;
	}

	public void setExchOrderNum(String exchOrderNum) {
		this.exchOrderNum = exchOrderNum;
	}
}
