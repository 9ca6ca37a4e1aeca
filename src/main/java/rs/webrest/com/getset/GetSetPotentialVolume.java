/*
 * Holds one scrip of a volume scan: text fields for the averages, flag, symbol, time and key;
 * doubles for prices and change; longs for scrip id and traded volume; and a star flag. Four
 * fields, avg_Trade_Price, flag, hlPrice and time, have setters but no getters, so they cannot be
 * read back through this class.
 */
package rs.webrest.com.getset;

/**
 * One scrip of the unusual/potential volume scan (JsonReader.fetchPotentialVol,
 * FragUnusualPotential).
 */
public class GetSetPotentialVolume {

	/**
	 * The two volume averages are text while volume_Traded is a long; nothing here converts or
	 * compares them.
	 */
	private String avgVol5 = "";
	private String perAbvAgvVol5 = "";
	private double avg_Trade_Price = 0.00;
	private String flag = "";
	private double hlPrice = 0.00;
	private double ltp = 0.00;
	/**
	 * Stored as given; it is not derived from ltp here.
	 */
	private double percChng = 0.00;
	private long scripId = 0;
	private String symbol = "";
	private String time = "";
	/**
	 * A long, so traded volumes beyond the int range fit.
	 */
	private long volume_Traded = 0;
	private String key = "";
	/**
	 * Starts false and changes only through setStar.
	 */
	private boolean star = false;

	public String getAvgVol5() {
		return avgVol5;
	}

	public void setAvgVol5(String avgVol5) {
		this.avgVol5 = avgVol5;
	}

	public String getPerAbvAgvVol5() {
		return perAbvAgvVol5;
	}

	public void setPerAbvAgvVol5(String perAbvAgvVol5) {
		this.perAbvAgvVol5 = perAbvAgvVol5;
	}

	/**
	 * Write-only: the class offers no getter for this value.
	 */
	public void setAvg_Trade_Price(double avg_Trade_Price) {
		this.avg_Trade_Price = avg_Trade_Price;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setHlPrice(double hlPrice) {
		this.hlPrice = hlPrice;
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

	public long getScripId() {
		return scripId;
	}

	public void setScripId(long scripId) {
		this.scripId = scripId;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getVolume_Traded() {
		return volume_Traded;
	}

	public void setVolume_Traded(long volume_Traded) {
		this.volume_Traded = volume_Traded;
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
