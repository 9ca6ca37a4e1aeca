/*
 * Plain record of per-strike option analytics. strikeP, oi, oiChng, oiPChng, iv and ivPChng are
 * doubles, vol is an int, and delta, gamma, theta, vega, rho, theoPrice, spotP and stockP are
 * Strings. Each method gets or sets one field with no checks or conversions, so callers must parse
 * the String values themselves before doing any arithmetic.
 */
package rs.webrest.com.getset;

public class GetSetNiftyAnal {
	/**
	 * All six doubles start at 0.0 until they are set.
	 */
	private double strikeP,oi,oiChng,iv,ivPChng,oiPChng;
	/**
	 * These Strings have no initialiser, so an unset delta or rho reads back null, not an empty
	 * string.
	 */
	private String spotP,delta,gamma,stockP,rho;
	private int vol;
	private String theoPrice;
	private String theta;
	private String vega;
	/**
	 * Only uid has an explicit initialiser, but secID, as a long field, also defaults to 0.
	 */
	private long secID,uid=0;
	
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public double getOiPChng() {
		return oiPChng;
	}
	public void setOiPChng(double oiPChng) {
		this.oiPChng = oiPChng;
	}
	public String getRho() {
		return rho;
	}
	public void setRho(String rho) {
		this.rho = rho;
	}
	public String getTheoPrice() {
		return theoPrice;
	}
	public void setTheoPrice(String theoPrice) {
		this.theoPrice = theoPrice;
	}
	public double getStrikeP() {
		return strikeP;
	}
	public void setStrikeP(double strikeP) {
		this.strikeP = strikeP;
	}
	public String getSpotP() {
		return spotP;
	}
	public void setSpotP(String spotP) {
		this.spotP = spotP;
	}
	public String getStockP() {
		return stockP;
	}
	public void setStockP(String stockP) {
		this.stockP = stockP;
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
	public String getVega() {
		return vega;
	}
	public void setVega(String vega) {
		this.vega = vega;
	}
	public long getSecID() {
		return secID;
	}
	public void setSecID(long secID) {
		this.secID = secID;
	}
	public double getOi() {
		return oi;
	}
	public void setOi(double oi) {
		this.oi = oi;
	}
	public double getOiChng() {
		return oiChng;
	}
	public void setOiChng(double oiChng) {
		this.oiChng = oiChng;
	}
	public int getVol() {
		return vol;
	}
	public void setVol(int vol) {
		this.vol = vol;
	}
	public double getIv() {
		return iv;
	}
	public void setIv(double iv) {
		this.iv = iv;
	}
	public double getIvPChng() {
		return ivPChng;
	}
	public void setIvPChng(double ivPChng) {
		this.ivPChng = ivPChng;
	}
}
