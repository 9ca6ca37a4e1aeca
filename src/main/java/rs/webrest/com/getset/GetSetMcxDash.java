/*
 * Holds one MCX dashboard row as display-ready strings plus two Android colour resource IDs, with
 * plain accessors and no formatting logic.
 */
package rs.webrest.com.getset;

import rs.webrest.ar.R;

/**
 * GetSet class for Mcx Dashboard
 * 
 */
public class GetSetMcxDash {

	/**
	 * Text fields default to "" or to zero-looking strings such as "0.00" and "0", so a row can be
	 * shown before any data arrives without null checks.
	 */
	private String symbol = "";
	private String expiry = "" ;
	private String ltp = "0.00" ;
	private String oi = "0" ;
	private String secID = "" ;
	private String pc = "0.00"; // per change
	private String change = "0.00" ;
	private String last_trade = "";
	/**
	 * R.color.white is a resource ID, not an ARGB colour value. A view must resolve it through the
	 * app's Resources, for example with ContextCompat.getColor, before painting with it.
	 */
	private int ltpColor = R.color.white  ;
	private int pcColor = R.color.white ;

	public int getPcColor() {
		return pcColor;
	}

	public void setPcColor(int pcColor) {
		this.pcColor = pcColor;
	}

	public int getLtpColor() {
		return ltpColor;
	}

	public void setLtpColor(int ltpColor) {
		this.ltpColor = ltpColor;
	}

	public String getLast_trade() {
		return last_trade;
	}

	public void setLast_trade(String last_trade) {
		this.last_trade = last_trade;
	}

	public String getSecID() {
		return secID;
	}

	public void setSecID(String secID) {
		this.secID = secID;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getOi() {
		return oi;
	}

	public void setOi(String oi) {
		this.oi = oi;
	}
}
