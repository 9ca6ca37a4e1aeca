/*
 * Holds a market mode and a market status as two strings, both empty rather than null until set.
 */
package rs.webrest.com.getset;

/**
 * GetSet class for market status
 * 
 */
public class GetSetMarketStatus {

	private String mktMode = "";
	private String mktStat = "";

	public String getMktMode() {
		return mktMode;
	}

	public void setMktMode(String mktMode) {
		this.mktMode = mktMode;
	}

	public String getMktStat() {
		return mktStat;
	}

	public void setMktStat(String mktStat) {
		this.mktStat = mktStat;
	}

}
