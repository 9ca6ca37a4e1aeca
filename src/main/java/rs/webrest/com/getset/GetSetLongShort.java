/*
 * Holds one row of long/short data with plain accessors and no logic: exchange, build type,
 * symbol, ltp, OI, per change, a security ID as a long, a key and a star flag.
 */
package rs.webrest.com.getset;

/**
 * GetSet class for long short data
 * 
 */
public class GetSetLongShort {

	/**
	 * These three fields start as null, unlike key, which starts as an empty string, so code
	 * reading a fresh object must expect null here.
	 */
	private String exch, buildType, symbol;
	private double ltp = 0.0;
	private double OI = 0.0;
	private double perChange = 0.0;
	private long secID;
	private String key = "";
	/**
	 * Starts as false; only setStar changes it.
	 */
	private boolean star = false ;

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public long getSecID() {
		return secID;
	}

	public void setSecID(long secID) {
		this.secID = secID;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBuildType() {
		return buildType;
	}

	public void setBuildType(String buildType) {
		this.buildType = buildType;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public double getLtp() {
		return ltp;
	}

	public void setLtp(double ltp) {
		this.ltp = ltp;
	}

	public double getOI() {
		return OI;
	}

	public void setOI(double oi) {
		OI = oi;
	}

	public double getPerChange() {
		return perChange;
	}

	public void setPerChange(double perChange) {
		this.perChange = perChange;
	}
}
