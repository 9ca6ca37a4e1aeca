/*
 * Holds one row of a market list: prices and change as doubles, volume as an int, identity as text
 * plus a long secID, and value as free text. All fields start at zero or the empty string, so an
 * unset number reads as 0 and an unset text as empty.
 */
package rs.webrest.com.getset;

/**
 * One scrip of the gainers/losers/volume lists and heat map (JsonReader.fetchTL,
 * fetchTL2).
 */
public class GetSetTGL {

	private double fLastTradedPrice = 0.00;
	private double fNetPriceChange = 0.00;
	/**
	 * iVolTradedToday is an int, so it holds at most 2,147,483,647, and a caller holding a long
	 * volume must narrow it before calling the setter.
	 */
	private int iVolTradedToday = 0;
	/**
	 * priceChangeperc is stored as given and is not computed from fNetPriceChange and
	 * fLastTradedPrice, so changing one of them leaves the others as they were.
	 */
	private double priceChangeperc = 0.00;
	private String symbol = "";
	private String subSymbol = "";
	private String symName = "";
	private String exch = "";
	private String seg = "";
	private long secID = 0;
	private String value = "";

	public double getfLastTradedPrice() {
		return fLastTradedPrice;
	}

	public void setfLastTradedPrice(double fLastTradedPrice) {
		this.fLastTradedPrice = fLastTradedPrice;
	}

	public double getfNetPriceChange() {
		return fNetPriceChange;
	}

	public void setfNetPriceChange(double fNetPriceChange) {
		this.fNetPriceChange = fNetPriceChange;
	}

	public int getiVolTradedToday() {
		return iVolTradedToday;
	}

	public void setiVolTradedToday(int iVolTradedToday) {
		this.iVolTradedToday = iVolTradedToday;
	}

	public double getPriceChangeperc() {
		return priceChangeperc;
	}

	public void setPriceChangeperc(double priceChangeperc) {
		this.priceChangeperc = priceChangeperc;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSubSymbol() {
		return subSymbol;
	}

	public void setSubSymbol(String subSymbol) {
		this.subSymbol = subSymbol;
	}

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

	public String getSeg() {
		return seg;
	}

	public void setSeg(String seg) {
		this.seg = seg;
	}

	public long getSecID() {
		return secID;
	}

	public void setSecID(long secID) {
		this.secID = secID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
