/*
 * Stores one row of a spread scan, with the spread both as display text (curSpread) and as a
 * number (iCurSpread), and change as a number next to perChange as text. The setters copy nothing
 * between paired fields, so updating one leaves the other as it was: setCurSpread("1.5") keeps
 * iCurSpread at 0.00.
 */
package rs.webrest.com.getset;

/**
 * One scrip of the spread-changes scan (JsonReader.fetchSpreadChanges, FragSpreadChanges).
 */
public class GetSetSpreadChanges {

	private long scripId = 0;
	private double change = 0.00;
	private String curSpread = "";
	private double iCurSpread = 0.00;
	private String perChange = "";
	private String symbolName = "";
	private String key = "";
	/**
	 * star is a plain flag that starts false. Nothing here ties it to key or scripId, so it must
	 * be set again on each new instance.
	 */
	private boolean star = false;

	public long getScripId() {
		return scripId;
	}

	public void setScripId(long scripId) {
		this.scripId = scripId;
	}

	public double getChange() {
		return change;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public String getCurSpread() {
		return curSpread;
	}

	public void setCurSpread(String curSpread) {
		this.curSpread = curSpread;
	}

	public double getiCurSpread() {
		return iCurSpread;
	}

	public void setiCurSpread(double iCurSpread) {
		this.iCurSpread = iCurSpread;
	}

	public String getPerChange() {
		return perChange;
	}

	public void setPerChange(String perChange) {
		this.perChange = perChange;
	}

	public String getSymbolName() {
		return symbolName;
	}

	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}
}
