/*
 * Holds one scrip at a resistance or support level, with plain getters and setters for most
 * fields. LTP and the exchange id are text, the current level and percent change are doubles, and
 * the security id is a long. message and time have setters only, so they cannot be read back here.
 */
package rs.webrest.com.getset;

/**
 * One scrip near a resistance/support level (JsonReader.fetchResistanceSupport,
 * FragResistanceSupport, ILBA_ResistanceSupport).
 */
public class GetSetResistanceSupport {

	/**
	 * LTP is a String while currLevel is a double, so comparing the price with the level needs a
	 * parse by the caller.
	 */
	private String LTP = "";
	private String excgId = "";
	private double currLevel = 0.00;
	private String message = "";
	private String symbolName = "";
	private String time = "";
	private String key = "";
	/**
	 * A long here, whereas GetSetDelSym keeps its secID as text.
	 */
	private long secID = 0;
	private double per_change = 0.00;
	/**
	 * Starts false; only setStar changes it.
	 */
	private boolean star = false;

	public String getLTP() {
		return LTP;
	}

	public void setLTP(String LTP) {
		this.LTP = LTP;
	}

	public String getExcgId() {
		return excgId;
	}

	public void setExcgId(String excgId) {
		this.excgId = excgId;
	}

	public double getCurrLevel() {
		return currLevel;
	}

	public void setCurrLevel(double currLevel) {
		this.currLevel = currLevel;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSymbolName() {
		return symbolName;
	}

	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getSecID() {
		return secID;
	}

	public void setSecID(long secID) {
		this.secID = secID;
	}

	public double getPer_change() {
		return per_change;
	}

	public void setPer_change(double per_change) {
		this.per_change = per_change;
	}

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}
}
