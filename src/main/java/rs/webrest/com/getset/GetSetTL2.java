/*
 * Holds the touchline of one portfolio scrip entirely as text. Every field starts as the empty
 * string rather than "0", so a reader parsing a price must handle a field that was never set.
 * Unlike GetSetTL it keeps no depth arrays, only a single bid and ask price and quantity.
 */
package rs.webrest.com.getset;

/**
 * The touchline of one portfolio scrip (JsonReader.fetchTlData), values as text.
 */
public class GetSetTL2 {

	private String seg = "";
	/**
	 * secID is text here but a long in GetSetTGL, so matching rows across the two needs a
	 * conversion: "123" against 123L.
	 */
	private String secID = "";
	private String exch = "";
	private String ltp = "";
	private String avgPrc = "";
	private String prevClose = "";
	private String open = "";
	private String high = "";
	private String low = "";
	private String bidPrc = "";
	private String askPrc = "";
	private String bidQty = "";
	private String askQty = "";
	private String volume = "";
	private String ltt = "";
	private String oi = "";
	private String percChng = "";
	private String change = "";
	/**
	 * key is set independently of seg, exch and secID, and nothing here builds it from them, so a
	 * caller that changes those must set key again.
	 */
	private String key = "";

	public String getSeg() {
		return seg;
	}

	public void setSeg(String seg) {
		this.seg = seg;
	}

	public String getSecID() {
		return secID;
	}

	public void setSecID(String secID) {
		this.secID = secID;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public void setAvgPrc(String avgPrc) {
		this.avgPrc = avgPrc;
	}

	public String getPrevClose() {
		return prevClose;
	}

	public void setPrevClose(String prevClose) {
		this.prevClose = prevClose;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public void setBidPrc(String bidPrc) {
		this.bidPrc = bidPrc;
	}

	public void setAskPrc(String askPrc) {
		this.askPrc = askPrc;
	}

	public void setBidQty(String bidQty) {
		this.bidQty = bidQty;
	}

	public void setAskQty(String askQty) {
		this.askQty = askQty;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setLtt(String ltt) {
		this.ltt = ltt;
	}

	public void setOi(String oi) {
		this.oi = oi;
	}

	public void setPercChng(String percChng) {
		this.percChng = percChng;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
