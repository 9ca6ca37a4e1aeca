/*
 * Holds one strike row that pairs a call with a put on the same underlying. It keeps the strike,
 * each side's Ltp, volume, OI and security ID, and the underlying's ID and Ltp, along with
 * minSwing, tAskPrice, dailyIv and AnnualV. There is no logic in it: each method reads or writes a
 * single field, and no order of calls is enforced.
 */
package rs.webrest.com.getset;

public class GetSetNeutral {
	private String symbolName;
	private String symbol;
	private double strike;
	private String exch;
	private double putLtp;
	private double callLtp;
	private double minSwing;
	private double putVolume;
	/**
	 * Starts as "" rather than null, as do underlyingSecID, callSecID and putSecID, so these read
	 * back empty on a row that was never filled. symbolName, symbol and exch have no initialiser
	 * and read back null.
	 */
	private String expiry="";
	private double tAskPrice;
	private double callVolume;
	private double callOI;
	private double putOI;
	/**
	 * Two doubles are declared together here. AnnualV keeps its capitalised name, which is why
	 * setAnnualV assigns it without this.
	 */
	private double dailyIv,AnnualV;
	private String underlyingSecID="";
	/**
	 * A long that starts at 0, so any product taken with it on an unset row comes out as 0.
	 */
	private long lotSize=0;
	private String callSecID="";
    private String putSecID="";
	private double underLyingLtp;
	
	public double getPutVolume() {
		return putVolume;
	}
	public void setPutVolume(double putVolume) {
		this.putVolume = putVolume;
	}
	public double getCallVolume() {
		return callVolume;
	}
	public void setCallVolume(double callVolume) {
		this.callVolume = callVolume;
	}
	public double getCallOI() {
		return callOI;
	}
	public void setCallOI(double callOI) {
		this.callOI = callOI;
	}
	public double getPutOI() {
		return putOI;
	}
	public void setPutOI(double putOI) {
		this.putOI = putOI;
	}
	public double getDailyIv() {
		return dailyIv;
	}
	public void setDailyIv(double dailyIv) {
		this.dailyIv = dailyIv;
	}
	public double getAnnualV() {
		return AnnualV;
	}
	public void setAnnualV(double annualV) {
		AnnualV = annualV;
	}
	public String getUnderlyingSecID() {
		return underlyingSecID;
	}
	public void setUnderlyingSecID(String underlyingSecID) {
		this.underlyingSecID = underlyingSecID;
	}
	public long getLotSize() {
		return lotSize;
	}
	public void setLotSize(long lotSize) {
		this.lotSize = lotSize;
	}
	public String getExpiry() {
		return expiry;
	}
	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}
	public String getCallSecID() {
		return callSecID;
	}
	public void setCallSecID(String callSecID) {
		this.callSecID = callSecID;
	}
	public String getPutSecID() {
		return putSecID;
	}
	public void setPutSecID(String putSecID) {
		this.putSecID = putSecID;
	}
	public String getSymbolName() {
		return symbolName;
	}
	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}
	/**
	 * These accessors keep the field's leading lowercase t, so they are named gettAskPrice and
	 * settAskPrice.
	 */
	public double gettAskPrice() {
		return tAskPrice;
	}
	public void settAskPrice(double tAskPrice) {
		this.tAskPrice = tAskPrice;
	}
	public double getMinSwing() {
		return minSwing;
	}
	public void setMinSwing(double minSwing) {
		this.minSwing = minSwing;
	}
	public String getExch() {
		return exch;
	}
	public void setExch(String exch) {
		this.exch = exch;
	}
	public double getCallLtp() {
		return callLtp;
	}
	/**
	 * The parameter is named tAskPrice here and in setPutLtp and setUnderLyingLtp. Each of these
	 * setters writes only its own field and never touches the tAskPrice field.
	 */
	public void setCallLtp(double tAskPrice) {
		this.callLtp = tAskPrice;
	}
	public double getPutLtp() {
		return putLtp;
	}
	public void setPutLtp(double tAskPrice) {
		this.putLtp = tAskPrice;
	}
	public double getUnderLyingLtp() {
		return underLyingLtp;
	}
	public void setUnderLyingLtp(double tAskPrice) {
		this.underLyingLtp = tAskPrice;
	}
	public double getStrike() {
		return strike;
	}
	public void setStrike(double strike) {
		this.strike = strike;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
