/*
 * Stores one scrip's scan values with plain getters and setters: name, exchange and key as text,
 * the price and volume changes, last traded price and percent change as doubles, a long security
 * id and a star flag.
 */
package rs.webrest.com.getset;

/**
 * One scrip of the 3-day rise/fall scan (JsonReader.riseFall, FragRiseFall).
 */
public class GetSetRiseFall {

	private String symName = "";
	private String exch = "";
	/**
	 * Both three-day figures are stored as given; nothing here derives them from ltp or from a
	 * volume.
	 */
	private double threePC = 0.00;
	private double threeVolPC = 0.00;
	private long secID = 0;
	private double ltp = 0.00;
	private double percChng = 0.00;
	/**
	 * The key starts as "" and is only what setKey stored; no key is built from exch and secID
	 * here.
	 */
	private String key = "";
	/**
	 * Starts false; only setStar changes it.
	 */
	private boolean star = false;

	public String getSymName() {
		return symName;
	}

	public void setSymName(String symName) {
		this.symName = symName;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public double getThreePC() {
		return threePC;
	}

	public void setThreePC(double threePC) {
		this.threePC = threePC;
	}

	public double getThreeVolPC() {
		return threeVolPC;
	}

	public void setThreeVolPC(double threeVolPC) {
		this.threeVolPC = threeVolPC;
	}

	public long getSecID() {
		return secID;
	}

	public void setSecID(long secID) {
		this.secID = secID;
	}

	public double getLtp() {
		return ltp;
	}

	public void setLtp(double ltp) {
		this.ltp = ltp;
	}

	public double getPercChng() {
		return percChng;
	}

	public void setPercChng(double percChng) {
		this.percChng = percChng;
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
