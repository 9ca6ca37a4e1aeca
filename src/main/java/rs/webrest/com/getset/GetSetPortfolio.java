/*
 * Holds one holdings row read from JSON. Gson fills only the seven fields annotated with
 * @SerializedName, from keys such as "ScripCode", "Isin" and "osunits". The quote fields start as
 * empty strings, and the two GetSetSymbol references start as null; callers attach both through
 * setters after parsing.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class  GetSetPortfolio implements Serializable {
	/**
	 * These two fields are neither annotated nor initialised, so they stay null until setNseObj or
	 * setBseObj runs, and any code reading them must handle null. Java serialization also writes
	 * them, and it throws NotSerializableException if either holds an object that is not
	 * Serializable.
	 */
	private GetSetSymbol nseObj;
	private GetSetSymbol bseObj;

	@SerializedName("ScripCode")
	@Expose
	private String scripCode;
	@SerializedName("series")
	@Expose
	private String series;
	@SerializedName("Isin")
	@Expose
	private String isin;
	/**
	 * This primitive double, like purNav below, becomes 0.0 when its key is missing from the JSON.
	 */
	@SerializedName("pur_val")
	@Expose
	private double purVal;
	@SerializedName("pur_nav")
	@Expose
	private double purNav;
	/**
	 * This is a boxed Integer, so it is null when "osunits" is absent.
	 */
	@SerializedName("osunits")
	@Expose
	private Integer osunits;
	@SerializedName("scheme_nam")
	@Expose
	private String schemeNam;

	private String exchSecID = "";
	private String exch = "";
	private String seg = "";
	private String ltp = "";
	private String Chng = "";
	private String pChng = "";
	private String closePrc = "";

	public String getSeg() {
		return seg;
	}

	public void setSeg(String seg) {
		this.seg = seg;
	}

	public String getClosePrc() {
		return closePrc;
	}

	public void setClosePrc(String closePrc) {
		this.closePrc = closePrc;
	}

	public String getChng() {
		return Chng;
	}

	public void setChng(String chng) {
		Chng = chng;
	}

	public String getpChng() {
		return pChng;
	}

	public void setpChng(String pChng) {
		this.pChng = pChng;
	}

	/**
	 * nseSym is a separate string from nseObj, and nothing in this class keeps the two in step.
	 */
	private String nseSym = "";

	public String getNseSym() {
		return nseSym;
	}

	public void setNseSym(String nseSym) {
		this.nseSym = nseSym;
	}

	public GetSetSymbol getNseObj() {
		return nseObj;
	}

	public void setNseObj(GetSetSymbol nseObj) {
		this.nseObj = nseObj;
	}

	public GetSetSymbol getBseObj() {
		return bseObj;
	}

	public void setBseObj(GetSetSymbol bseObj) {
		this.bseObj = bseObj;
	}

	/**
	 * Starts at 0 and is stored exactly as given.
	 */
	private int ltpColor = 0;

	public int getLtpColor() {
		return ltpColor;
	}

	public void setLtpColor(int ltpColor) {
		this.ltpColor = ltpColor;
	}

	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public String getExchSecID() {
		return exchSecID;
	}

	public void setExchSecID(String exchSecID) {
		this.exchSecID = exchSecID;
	}

	public String getSchemeNam() {
		return schemeNam;
	}

	public void setSchemeNam(String schemeNam) {
		this.schemeNam = schemeNam;
	}

	public Integer getOsunits() {
		return osunits;
	}

	public void setOsunits(Integer osunits) {
		this.osunits = osunits;
	}

	public double getPurNav() {
		return purNav;
	}

	public void setPurNav(double purNav) {
		this.purNav = purNav;
	}

	public double getPurVal() {
		return purVal;
	}

	public void setPurVal(double purVal) {
		this.purVal = purVal;
	}

	public String getIsin() {
		return isin;
	}

	public void setIsin(String isin) {
		this.isin = isin;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getScripCode() {
		return scripCode;
	}

	public void setScripCode(String scripCode) {
		this.scripCode = scripCode;
	}

}
