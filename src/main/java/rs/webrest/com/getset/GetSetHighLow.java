/*
 * Holds one row of values for a symbol, exchange and security id. The numbers are stored as double
 * or long and reached through plain getters and setters that do no computation or checks.
 */
package rs.webrest.com.getset;

public class GetSetHighLow {

	/**
	 * exch and time start as null while symbol and key start empty, so for an unset row only those
	 * two getters can return null.
	 */
	private String exch;
	private String symbol="";
	private String key="";
	private String time;
	private double ltp=0.0;
	private double pChng=0.0;
	private double highLow=0.0;
	private long volume=0;
	/**
	 * indicator starts at -1, while the other numeric fields start at zero.
	 */
	private int indicator=-1;
	private long secID=0;
    private boolean star=false;
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public long getSecID() {
		return secID;
	}

	public void setSecID(long secID) {
		this.secID = secID;
	}

	public int getIndicator() {
		return indicator;
	}

	public void setIndicator(int indicator) {
		this.indicator = indicator;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public double getLtp() {
		return ltp;
	}

	public void setLtp(double ltp) {
		this.ltp = ltp;
	}

	public double getpChng() {
		return pChng;
	}

	public void setpChng(double pChng) {
		this.pChng = pChng;
	}

	public double getHighLow() {
		return highLow;
	}

	public void setHighLow(double highLow) {
		this.highLow = highLow;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

}
