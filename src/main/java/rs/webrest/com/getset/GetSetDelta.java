/*
 * Holds one row of fields. Identifiers, volume and oi are text; strkPrc, bidPrc, iv and ltp are
 * doubles; the Greek values and theor_prc are text, with a key and a star flag alongside. Each
 * getter returns its field and each setter assigns it, with no conversion between text and number.
 */
package rs.webrest.com.getset;

public class GetSetDelta {

	/**
	 * These eight text fields start null, so a getter called before its setter returns null.
	 */
	private String secID, opnType, expiry, volume, symbol, exch, oi, underlyingVol;
	/**
	 * Here strkPrc and iv are doubles defaulting to 0.0, whereas GetSetBullBear keeps them as
	 * text. Moving values between the two classes therefore needs parsing or formatting.
	 */
	private double strkPrc, bidPrc, iv, ltp;
	private String key = "";
	private boolean star = false;
	
	/**
	 * The Greek fields default to the empty string, not "0" as in GetSetBullBear.
	 * Double.parseDouble on an unset value therefore throws NumberFormatException.
	 */
	private String delta = "";
	private String theta = "";
	private String gamma = "";
	private String rho = "";
	private String vega = "";
	/**
	 * theor_prc is exposed through getTheor_prc and setTheor_prc, unlike the theorPrc accessors in
	 * GetSetBullBear.
	 */
	private String theor_prc = "";

	
	
	public double getLtp() {
		return ltp;
	}

	public void setLtp(double ltp) {
		this.ltp = ltp;
	}

	public String getDelta() {
		return delta;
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

	public String getTheor_prc() {
		return theor_prc;
	}

	public void setTheor_prc(String theor_prc) {
		this.theor_prc = theor_prc;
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

	public double getStrkPrc() {
		return strkPrc;
	}

	public void setStrkPrc(double strkPrc) {
		this.strkPrc = strkPrc;
	}

	public String getUnderlyingVol() {
		return underlyingVol;
	}

	public void setUnderlyingVol(String underlyingVol) {
		this.underlyingVol = underlyingVol;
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

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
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

	public String getOi() {
		return oi;
	}

	public void setOi(String oi) {
		this.oi = oi;
	}

	public double getBidPrc() {
		return bidPrc;
	}

	public void setBidPrc(double bidPrc) {
		this.bidPrc = bidPrc;
	}

	public double getIv() {
		return iv;
	}

	public void setIv(double iv) {
		this.iv = iv;
	}
	

}
