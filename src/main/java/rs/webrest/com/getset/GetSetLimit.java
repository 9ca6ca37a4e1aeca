/*
 * Holds one fund or limit response as read by Gson. Each field is bound to a JSON key through
 * @SerializedName, so the Java field name can differ from the key, and @Expose marks it for Gson
 * instances built to skip unannotated fields. Every value except BuyPower is kept as a String
 * exactly as received, so callers parse numbers themselves. A key missing from the JSON leaves its
 * field null. The class has no logic: getters and setters only read and write their own field, and
 * no call order is needed.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * GetSet class for Fund or Limit details
 * 
 */
public class GetSetLimit {

	/**
	 * Gson matches keys case-sensitively, so this field is filled only from "Adhoc" with a capital
	 * A, while neighbouring keys such as "adhocmargin" are lower case. If either spelling changes,
	 * the mapping fails without any error and the field stays null.
	 */
	@SerializedName("Adhoc")
	@Expose
	private String adhoc;
	@SerializedName("adhocmargin")
	@Expose
	private String adhocmargin;
	@SerializedName("adhocscripmargin")
	@Expose
	private String adhocscripmargin;
	@SerializedName("BOmarginRequired")
	@Expose
	private String bOmarginRequired;
	@SerializedName("BookedPNL")
	@Expose
	private String bookedPNL;
	@SerializedName("branchadhoc")
	@Expose
	private String branchadhoc;
	@SerializedName("brokerageprsnt")
	@Expose
	private String brokerageprsnt;
	@SerializedName("buyExposurePrsnt")
	@Expose
	private String buyExposurePrsnt;
	/**
	 * This is the only field that is not a String. Gson converts a JSON number or numeric string
	 * to Integer. A fractional value such as 12.5, or one outside the int range, makes parsing
	 * fail with an exception, and an absent key leaves null.
	 */
	@SerializedName("BuyPower")
	@Expose
	private Integer buyPower;
	@SerializedName("COMarginRequired")
	@Expose
	private String cOMarginRequired;
	@SerializedName("category")
	@Expose
	private String category;
	@SerializedName("cdsspreadbenefit")
	@Expose
	private String cdsspreadbenefit;
	@SerializedName("cncrealizedmtomprsnt")
	@Expose
	private String cncrealizedmtomprsnt;
	@SerializedName("cncunrealizedmtomprsnt")
	@Expose
	private String cncunrealizedmtomprsnt;
	@SerializedName("cncMarginElmPrsnt")
	@Expose
	private String cncMarginElmPrsnt;
	@SerializedName("cncMarginVarPrsnt")
	@Expose
	private String cncMarginVarPrsnt;
	@SerializedName("cncsellcreditpresent")
	@Expose
	private String cncsellcreditpresent;
	@SerializedName("cncbrokerageprsnt")
	@Expose
	private String cncbrokerageprsnt;
	@SerializedName("cncmarginused")
	@Expose
	private String cncmarginused;
	@SerializedName("credits")
	@Expose
	private String credits;
	@SerializedName("debits")
	@Expose
	private String debits;
	@SerializedName("directcollateralvalue")
	@Expose
	private String directcollateralvalue;
	@SerializedName("elm")
	@Expose
	private String elm;
	@SerializedName("exposuremargin")
	@Expose
	private String exposuremargin;
	@SerializedName("grossexposurevalue")
	@Expose
	private String grossexposurevalue;
	/**
	 * The key "IPOAmount" maps to the field iPOAmount. The accessors keep the key's capitals as
	 * getIPOAmount and setIPOAmount.
	 */
	@SerializedName("IPOAmount")
	@Expose
	private String iPOAmount;
	@SerializedName("losslimit")
	@Expose
	private String losslimit;
	@SerializedName("mfamount")
	@Expose
	private String mfamount;
	@SerializedName("mfssamountused")
	@Expose
	private String mfssamountused;
	@SerializedName("multiplier")
	@Expose
	private String multiplier;
	/**
	 * The key is "Netcashavailable" with a capital N; the lower-case field name plays no part in
	 * matching.
	 */
	@SerializedName("Netcashavailable")
	@Expose
	private String netcashavailable;
	@SerializedName("notionalcash")
	@Expose
	private String notionalcash;
	@SerializedName("nfospreadbenefit")
	@Expose
	private String nfospreadbenefit;
	@SerializedName("OpeningBalance")
	@Expose
	private String openingBalance;
	@SerializedName("PayinAmt")
	@Expose
	private String payinAmt;
	@SerializedName("PayoutAmt")
	@Expose
	private String payoutAmt;
	@SerializedName("premiumpresent")
	@Expose
	private String premiumpresent;
	@SerializedName("realisedmtom")
	@Expose
	private String realisedmtom;
	@SerializedName("scripbasketmargin")
	@Expose
	private String scripbasketmargin;
	@SerializedName("segment")
	@Expose
	private String segment;
	@SerializedName("sellExposurePrsnt")
	@Expose
	private String sellExposurePrsnt;
	@SerializedName("spanmargin")
	@Expose
	private String spanmargin;
	/**
	 * The value is held as raw text. Nothing in this class checks or interprets it, so any
	 * comparison happens in the caller.
	 */
	@SerializedName("stat")
	@Expose
	private String stat;
	@SerializedName("StockValuation")
	@Expose
	private String stockValuation;
	@SerializedName("turnover")
	@Expose
	private String turnover;
	@SerializedName("UnbookedPNL")
	@Expose
	private String unbookedPNL;
	@SerializedName("unrealisedmtom")
	@Expose
	private String unrealisedmtom;
	@SerializedName("Utilizedamount")
	@Expose
	private String utilizedamount;
	@SerializedName("valueindelivery")
	@Expose
	private String valueindelivery;
	@SerializedName("varmargin")
	@Expose
	private String varmargin;
	/**
	 * This is the only field whose Java name starts with a capital letter. Gson still binds it
	 * through the "Emsg" key, and the setter assigns it without "this." because its parameter emsg
	 * differs in case.
	 */
	@SerializedName("Emsg")
	@Expose
	private String Emsg;

	/**
	 * Accessors are not in field order. Gson fills and reads the fields directly by reflection,
	 * not through these methods, so reordering or adding accessor pairs does not change parsing.
	 */
	public String getDirectcollateralvalue() {
		return directcollateralvalue;
	}

	public void setDirectcollateralvalue(String directcollateralvalue) {
		this.directcollateralvalue = directcollateralvalue;
	}

	/**
	 * Returns null when the response carried no Emsg key, so check the result before calling
	 * methods on it.
	 */
	public String getEmsg() {
		return Emsg;
	}

	public void setEmsg(String emsg) {
		Emsg = emsg;
	}

	public String getStockValuation() {
		return stockValuation;
	}

	public void setStockValuation(String stockValuation) {
		this.stockValuation = stockValuation;
	}

	/**
	 * Returns the text exactly as received; a JSON number 1500.25 arrives as "1500.25". Passing
	 * the result to Double.parseDouble throws NullPointerException when the key was absent and
	 * NumberFormatException for non-numeric text. The same holds for every String amount here.
	 */
	public String getNetcashavailable() {
		return netcashavailable;
	}

	public void setNetcashavailable(String netcashavailable) {
		this.netcashavailable = netcashavailable;
	}

	public String getOpeningBalance() {
		return openingBalance;
	}

	public void setOpeningBalance(String openingBalance) {
		this.openingBalance = openingBalance;
	}

	public String getGrossexposurevalue() {
		return grossexposurevalue;
	}

	public void setGrossexposurevalue(String grossexposurevalue) {
		this.grossexposurevalue = grossexposurevalue;
	}

	public String getCncrealizedmtomprsnt() {
		return cncrealizedmtomprsnt;
	}

	public void setCncrealizedmtomprsnt(String cncrealizedmtomprsnt) {
		this.cncrealizedmtomprsnt = cncrealizedmtomprsnt;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public String getValueindelivery() {
		return valueindelivery;
	}

	public void setValueindelivery(String valueindelivery) {
		this.valueindelivery = valueindelivery;
	}

	public String getCncsellcreditpresent() {
		return cncsellcreditpresent;
	}

	public void setCncsellcreditpresent(String cncsellcreditpresent) {
		this.cncsellcreditpresent = cncsellcreditpresent;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getCncunrealizedmtomprsnt() {
		return cncunrealizedmtomprsnt;
	}

	public void setCncunrealizedmtomprsnt(String cncunrealizedmtomprsnt) {
		this.cncunrealizedmtomprsnt = cncunrealizedmtomprsnt;
	}

	public String getPayoutAmt() {
		return payoutAmt;
	}

	public void setPayoutAmt(String payoutAmt) {
		this.payoutAmt = payoutAmt;
	}

	/**
	 * Returns the boxed Integer; assigning it to an int unboxes it and throws NullPointerException
	 * when BuyPower was missing.
	 */
	public Integer getBuyPower() {
		return buyPower;
	}

	/**
	 * Accepts null. Gson leaves a null field out when serializing unless the Gson instance was
	 * built with serializeNulls.
	 */
	public void setBuyPower(Integer buyPower) {
		this.buyPower = buyPower;
	}

	public String getAdhocmargin() {
		return adhocmargin;
	}

	public void setAdhocmargin(String adhocmargin) {
		this.adhocmargin = adhocmargin;
	}

	public String getBranchadhoc() {
		return branchadhoc;
	}

	public void setBranchadhoc(String branchadhoc) {
		this.branchadhoc = branchadhoc;
	}

	public String getCncbrokerageprsnt() {
		return cncbrokerageprsnt;
	}

	public void setCncbrokerageprsnt(String cncbrokerageprsnt) {
		this.cncbrokerageprsnt = cncbrokerageprsnt;
	}

	public String getTurnover() {
		return turnover;
	}

	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}

	public String getUnrealisedmtom() {
		return unrealisedmtom;
	}

	public void setUnrealisedmtom(String unrealisedmtom) {
		this.unrealisedmtom = unrealisedmtom;
	}

	public String getPremiumpresent() {
		return premiumpresent;
	}

	public void setPremiumpresent(String premiumpresent) {
		this.premiumpresent = premiumpresent;
	}

	public String getSpanmargin() {
		return spanmargin;
	}

	public void setSpanmargin(String spanmargin) {
		this.spanmargin = spanmargin;
	}

	public String getVarmargin() {
		return varmargin;
	}

	public void setVarmargin(String varmargin) {
		this.varmargin = varmargin;
	}

	public String getBookedPNL() {
		return bookedPNL;
	}

	public void setBookedPNL(String bookedPNL) {
		this.bookedPNL = bookedPNL;
	}

	public String getAdhocscripmargin() {
		return adhocscripmargin;
	}

	public void setAdhocscripmargin(String adhocscripmargin) {
		this.adhocscripmargin = adhocscripmargin;
	}

	/**
	 * Java bean introspection keeps a name whose first two letters are capitals unchanged, so
	 * these accessors expose a property named BOmarginRequired. The same applies to
	 * COMarginRequired and IPOAmount.
	 */
	public String getBOmarginRequired() {
		return bOmarginRequired;
	}

	public void setBOmarginRequired(String bOmarginRequired) {
		this.bOmarginRequired = bOmarginRequired;
	}

	public String getLosslimit() {
		return losslimit;
	}

	public void setLosslimit(String losslimit) {
		this.losslimit = losslimit;
	}

	public String getElm() {
		return elm;
	}

	public void setElm(String elm) {
		this.elm = elm;
	}

	public String getIPOAmount() {
		return iPOAmount;
	}

	public void setIPOAmount(String iPOAmount) {
		this.iPOAmount = iPOAmount;
	}

	public String getCncmarginused() {
		return cncmarginused;
	}

	public void setCncmarginused(String cncmarginused) {
		this.cncmarginused = cncmarginused;
	}

	public String getBrokerageprsnt() {
		return brokerageprsnt;
	}

	public void setBrokerageprsnt(String brokerageprsnt) {
		this.brokerageprsnt = brokerageprsnt;
	}

	public String getDebits() {
		return debits;
	}

	public void setDebits(String debits) {
		this.debits = debits;
	}

	public String getUnbookedPNL() {
		return unbookedPNL;
	}

	public void setUnbookedPNL(String unbookedPNL) {
		this.unbookedPNL = unbookedPNL;
	}

	public String getCdsspreadbenefit() {
		return cdsspreadbenefit;
	}

	public void setCdsspreadbenefit(String cdsspreadbenefit) {
		this.cdsspreadbenefit = cdsspreadbenefit;
	}

	public String getCOMarginRequired() {
		return cOMarginRequired;
	}

	public void setCOMarginRequired(String cOMarginRequired) {
		this.cOMarginRequired = cOMarginRequired;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(String multiplier) {
		this.multiplier = multiplier;
	}

	public String getMfamount() {
		return mfamount;
	}

	public void setMfamount(String mfamount) {
		this.mfamount = mfamount;
	}

	public String getRealisedmtom() {
		return realisedmtom;
	}

	public void setRealisedmtom(String realisedmtom) {
		this.realisedmtom = realisedmtom;
	}

	public String getScripbasketmargin() {
		return scripbasketmargin;
	}

	public void setScripbasketmargin(String scripbasketmargin) {
		this.scripbasketmargin = scripbasketmargin;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBuyExposurePrsnt() {
		return buyExposurePrsnt;
	}

	public void setBuyExposurePrsnt(String buyExposurePrsnt) {
		this.buyExposurePrsnt = buyExposurePrsnt;
	}

	public String getNotionalcash() {
		return notionalcash;
	}

	public void setNotionalcash(String notionalcash) {
		this.notionalcash = notionalcash;
	}

	public String getNfospreadbenefit() {
		return nfospreadbenefit;
	}

	public void setNfospreadbenefit(String nfospreadbenefit) {
		this.nfospreadbenefit = nfospreadbenefit;
	}

	public String getCncMarginElmPrsnt() {
		return cncMarginElmPrsnt;
	}

	public void setCncMarginElmPrsnt(String cncMarginElmPrsnt) {
		this.cncMarginElmPrsnt = cncMarginElmPrsnt;
	}

	public String getUtilizedamount() {
		return utilizedamount;
	}

	public void setUtilizedamount(String utilizedamount) {
		this.utilizedamount = utilizedamount;
	}

	public String getPayinAmt() {
		return payinAmt;
	}

	public void setPayinAmt(String payinAmt) {
		this.payinAmt = payinAmt;
	}

	public String getExposuremargin() {
		return exposuremargin;
	}

	public void setExposuremargin(String exposuremargin) {
		this.exposuremargin = exposuremargin;
	}

	public String getCncMarginVarPrsnt() {
		return cncMarginVarPrsnt;
	}

	public void setCncMarginVarPrsnt(String cncMarginVarPrsnt) {
		this.cncMarginVarPrsnt = cncMarginVarPrsnt;
	}

	public String getMfssamountused() {
		return mfssamountused;
	}

	public void setMfssamountused(String mfssamountused) {
		this.mfssamountused = mfssamountused;
	}

	/**
	 * Reads the field filled from the capitalised "Adhoc" key; a response that sends "adhoc" in
	 * lower case leaves this null.
	 */
	public String getAdhoc() {
		return adhoc;
	}

	public void setAdhoc(String adhoc) {
		this.adhoc = adhoc;
	}

	public String getSellExposurePrsnt() {
		return sellExposurePrsnt;
	}

	public void setSellExposurePrsnt(String sellExposurePrsnt) {
		this.sellExposurePrsnt = sellExposurePrsnt;
	}

}
