/*
 * Holds one research call in two parts. Fields filled by Gson have getters only; five unannotated
 * live-value fields have both getters and setters. Server prices (callprice, stoplossprice,
 * targetprice, targetprice1, strikeprice) are doubles, while cmp stays text. resultColor has a
 * setter but no getter.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.SerializedName;

/**
 * One research call (noticlient/GetResearchMsg and the push RData, Gson; keys as the
 * fields). mKTRate, chng, perChng, ltpColor (the last traded price) and resultColor are
 * set by the app from the live feed.
 */
public class GetSetRsrchModel {

	/**
	 * Each SerializedName value equals its field name, so renaming a field keeps the JSON key,
	 * while changing an annotation value changes the key Gson reads.
	 */
	@SerializedName("symbol")
	private String symbol = "";
	@SerializedName("exch")
	private String exch = "";
	@SerializedName("seg")
	private String seg = "";
	@SerializedName("scripID")
	private String scripID = "";
	@SerializedName("isin")
	private String isin = "";
	@SerializedName("category")
	private String category = "";
	@SerializedName("subcategory")
	private String subcategory = "";
	@SerializedName("calltype")
	private String calltype = "";
	/**
	 * Price fields start at 0.00, so a missing key reads as 0 rather than as absent.
	 */
	@SerializedName("callprice")
	private double callprice = 0.00;
	@SerializedName("stoplossprice")
	private double stoplossprice = 0.00;
	@SerializedName("targetprice")
	private double targetprice = 0.00;
	/**
	 * Kept alongside targetprice; nothing here orders or compares the two.
	 */
	@SerializedName("targetprice1")
	private double targetprice1 = 0.00;
	@SerializedName("senttime")
	private String senttime = "";
	@SerializedName("status")
	private String status = "";
	@SerializedName("callexpiry")
	private String callexpiry = "";
	@SerializedName("contractexpiry")
	private String contractexpiry = "";
	/**
	 * Gson reads this field from the key spelled "optionttype", so the incoming JSON must use that
	 * exact spelling.
	 */
	@SerializedName("optionttype")
	private String optionttype = "";
	@SerializedName("strikeprice")
	private double strikeprice = 0.00;
	@SerializedName("action")
	private String action = "";
	@SerializedName("type")
	private String type = "";
	/**
	 * cmp is text while callprice is a double, so the two cannot be compared without a parse.
	 */
	@SerializedName("cmp")
	private String cmp = "";
	/**
	 * These five fields have no SerializedName, but Gson maps non-transient fields by their own
	 * names by default, so a JSON key with the same name would still fill them.
	 */
	private double mKTRate = 0.00;
	private double chng = 0.00;
	private double perChng = 0.00;
	private double ltpColor = 0.00;
	/**
	 * An int starting at 0; the class offers no getter for it.
	 */
	private int resultColor = 0;

	public String getSymbol() {
		return symbol;
	}

	public String getExch() {
		return exch;
	}

	public String getSeg() {
		return seg;
	}

	public String getScripID() {
		return scripID;
	}

	public String getIsin() {
		return isin;
	}

	public String getCategory() {
		return category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public String getCalltype() {
		return calltype;
	}

	public double getCallprice() {
		return callprice;
	}

	public double getStoplossprice() {
		return stoplossprice;
	}

	public double getTargetprice() {
		return targetprice;
	}

	public double getTargetprice1() {
		return targetprice1;
	}

	public String getSenttime() {
		return senttime;
	}

	public String getStatus() {
		return status;
	}

	public String getCallexpiry() {
		return callexpiry;
	}

	public String getContractexpiry() {
		return contractexpiry;
	}

	public String getOptionttype() {
		return optionttype;
	}

	public double getStrikeprice() {
		return strikeprice;
	}

	public String getAction() {
		return action;
	}

	public String getType() {
		return type;
	}

	public String getCmp() {
		return cmp;
	}

	public double getmKTRate() {
		return mKTRate;
	}

	public void setmKTRate(double mKTRate) {
		this.mKTRate = mKTRate;
	}

	public double getChng() {
		return chng;
	}

	public void setChng(double chng) {
		this.chng = chng;
	}

	public double getPerChng() {
		return perChng;
	}

	public void setPerChng(double perChng) {
		this.perChng = perChng;
	}

	public double getLtpColor() {
		return ltpColor;
	}

	public void setLtpColor(double ltpColor) {
		this.ltpColor = ltpColor;
	}

	public void setResultColor(int resultColor) {
		this.resultColor = resultColor;
	}
}
