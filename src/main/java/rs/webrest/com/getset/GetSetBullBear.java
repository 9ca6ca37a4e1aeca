/*
 * Holds one row of identifiers, prices, Greek values and display flags. bidPrc and returnP are
 * doubles, and almost everything else is text. Every accessor only stores or returns its field, so
 * any number kept as text must be parsed by the caller. returnP is never computed from the other
 * fields here.
 */
package rs.webrest.com.getset;

public class GetSetBullBear {

	/**
	 * These seven fields start as empty strings, so their getters return "" rather than null
	 * before a setter runs.
	 */
	private String secID = "", opnType = "", expiry = "", volume = "", symbol = "", exch = "", underlyingSecID = "";
	/**
	 * These doubles default to 0.0. They and the four text fields below lack the private modifier,
	 * so other classes in this package can read or change them directly without going through the
	 * accessors.
	 */
	double bidPrc, returnP;
	/**
	 * Numeric text fields default to "0", so parsing an unset value with Double.parseDouble gives
	 * 0 rather than throwing an exception.
	 */
	String strkPrc = "0";
	String totalPremium = "0";
	String underlyingPrc = "0";
	String iv = "0";
	/**
	 * key defaults to "" and star to false. This class does not tie either one to secID or symbol.
	 */
	private String key = "";
	private boolean star = false;

	/**
	 * The five Greek fields and theorPrc default to "0". ltp defaults to "0.00", a two-decimal
	 * form that parses to the same zero.
	 */
	private String delta = "0";
	private String theta = "0";
	private String gamma = "0";
	private String rho = "0";
	private String vega = "0";
	private String theorPrc = "0";
	private String ltp = "0.00";
	
	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public String getStrkPrc() {
		return strkPrc;
	}

	public void setStrkPrc(String strkPrc) {
		this.strkPrc = strkPrc;
	}

	public double getBidPrc() {
		return bidPrc;
	}

	public void setBidPrc(double bidPrc) {
		this.bidPrc = bidPrc;
	}

	public double getReturnP() {
		return returnP;
	}

	public void setReturnP(double returnP) {
		this.returnP = returnP;
	}

	
	public String getTotalPremium() {
		return totalPremium;
	}

	public void setTotalPremium(String totalPremium) {
		this.totalPremium = totalPremium;
	}

	public String getUnderlyingPrc() {
		return underlyingPrc;
	}

	public void setUnderlyingPrc(String underlyingPrc) {
		this.underlyingPrc = underlyingPrc;
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public void setDelta(String delta) {
		this.delta = delta;
	}

	public String getTheta() {
		return theta;
	}

	public void setTheta(String theta) {
		this.theta = theta;
	}

	public String getGamma() {
		return gamma;
	}

	public void setGamma(String gamma) {
		this.gamma = gamma;
	}

	public String getRho() {
		return rho;
	}

	public void setRho(String rho) {
		this.rho = rho;
	}

	public String getVega() {
		return vega;
	}

	public void setVega(String vega) {
		this.vega = vega;
	}

	public String getTheorPrc() {
		return theorPrc;
	}

	public void setTheorPrc(String theorPrc) {
		this.theorPrc = theorPrc;
	}

	public String getUnderlyingSecID() {
		return underlyingSecID;
	}

	public void setUnderlyingSecID(String underlyingSecID) {
		this.underlyingSecID = underlyingSecID;
	}

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public String getSecID() {
		return secID;
	}

	public void setSecID(String secID) {
		this.secID = secID;
	}

	public String getOpnType() {
		return opnType;
	}

	public void setOpnType(String opnType) {
		this.opnType = opnType;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getDelta() {
		return delta;
	}

}
