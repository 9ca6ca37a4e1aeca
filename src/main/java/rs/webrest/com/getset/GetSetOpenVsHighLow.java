/*
 * Holds one row comparing a symbol's openPrice with higLow, together with ltp, oi, per_change,
 * secID, key, tradedToday and a star flag. Apart from per_change, secID and star, every value is
 * kept as a String, and each accessor simply reads or writes its field.
 */
package rs.webrest.com.getset;

public class GetSetOpenVsHighLow {
	private String sSymbol;
	private String openPrice;
	private double per_change;
	private String ltp;
	private String higLow;
	private String oi;
    private String key="";
    private long secID=0;
    /**
     * Unlike the other fields this one is package-private, so classes in rs.webrest.com.getset can
     * read or write it without going through the accessors.
     */
    String tradedToday;
    private boolean star=false;
    
	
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


	public String getTradedToday() {
		return tradedToday;
	}


	public void setTradedToday(String tradedToday) {
		this.tradedToday = tradedToday;
	}


	public double getPer_change() {
		return per_change;
	}


	public void setPer_change(double per_change) {
		this.per_change = per_change;
	}


	public String getOpenPrice() {
		return openPrice;
	}


	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}


	public String getLTP() {
		return ltp;
	}


	public void setLTP(String ltp) {
		this.ltp = ltp;
	}


	public String getsSymbol() {
		return sSymbol;
	}


	public void setsSymbol(String sSymbol) {
		this.sSymbol = sSymbol;
	}


	public String getHigLow() {
		return higLow;
	}


	public void setHigLow(String higLow) {
		this.higLow = higLow;
	}


	public String getOI() {
		return oi;
	}


	public void setOI(String oi) {
		this.oi = oi;
	}

}
