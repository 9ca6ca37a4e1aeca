/*
 * Holds one holding row: quantities, prices, profit figures, and per-exchange symbols, security
 * ids and tokens, each kept as an independent field behind plain accessors. Nothing here derives
 * one value from another, so totalQty, pl and plPerc stay whatever the caller last set and are not
 * recomputed when ltp, avgPrice or a quantity changes. Several values exist twice in different
 * types, such as usedQty as a long and usedqty as a String, and the two copies are never
 * synchronised.
 */
package rs.webrest.com.getset;

public class GetSetHolding {

	/**
	 * exch, secID, symbol, product and key start as null, and the other String fields start empty,
	 * so only those five need null checks until they are set.
	 */
	private String exch;
	/**
	 * secID is a String here, whereas GetSetHighLow keeps it as a long, so values moved between
	 * the two need converting.
	 */
	private String secID;
	/**
	 * ltp, avgPrice, pl and plPerc are independent doubles defaulting to 0.0. A caller that
	 * updates ltp must update pl and plPerc itself if they should follow.
	 */
	private double ltp = 0.0;
	private double avgPrice = 0.0;
	private double pl = 0.0;
	private double plPerc = 0.0;
	private String symbol;
	private String product;
	/**
	 * The long quantity fields start at zero and are not checked for sign, nor for dpQty plus
	 * t1Qty matching totalQty.
	 */
	private long dpQty = 0;
	private long t1Qty = 0;
	private long totalQty = 0;
	private long usedQty = 0;
	private long holdingQty = 0;
	private String key;
	/**
	 * priceChng is stored as given and is not computed from ltp.
	 */
	private double priceChng=0.0;
	private String sym1="";
	private String sym2="";
	private String secNSE="";
	private String secBSE="";
	private String secMCX="";
	private String defExch ="";
	private String isin="";
     /**
      * These fields, down to whQty, have no access modifier, so any class in rs.webrest.com.getset
      * can read and assign them directly without going through the setters.
      */
     String exch1 ="";
     String exch2 ="";
     String exch3 ="";
     String token1 ="";
     String token2 ="";
     String token3 ="";
     String symNSE ="";
     String symBSE ="";
     String mcxsxcmsym="";
	String huQty ="";
	String whQty ="";
	/**
	 * sellableQty, usedqty and holdqty are text counterparts of quantities also held as long
	 * above. getUsedqty and getUsedQty differ only in letter case and return different fields.
	 */
	private String sellableQty = "";
	private String usedqty = "";
	private String holdqty = "";
	private boolean isfav= false;


	public String getIsin() {
		return isin;
	}

	public void setIsin(String isin) {
		this.isin = isin;
	}

	public String getWhQty() {
		return whQty;
	}

	public void setWhQty(String whQty) {
		this.whQty = whQty;
	}

	public String getHuQty() {
		return huQty;
	}

	public void setHuQty(String huQty) {
		this.huQty = huQty;
	}

	public String getMcxsxcmsym() {
		return mcxsxcmsym;
	}

	public void setMcxsxcmsym(String mcxsxcmsym) {
		this.mcxsxcmsym = mcxsxcmsym;

	}

	public String getSymNSE() {
		return symNSE;
	}

	public void setSymNSE(String symNSE) {
		this.symNSE = symNSE;
	}

	public String getSymBSE() {
		return symBSE;
	}

	public void setSymBSE(String symBSE) {
		this.symBSE = symBSE;
	}

	public String getExch1() {
		return exch1;
	}

	public void setExch1(String exch1) {
		this.exch1 = exch1;
	}

	public String getExch2() {
		return exch2;
	}

	public void setExch2(String exch2) {
		this.exch2 = exch2;
	}

	public String getExch3() {
		return exch3;
	}

	public void setExch3(String exch3) {
		this.exch3 = exch3;
	}

	public String getToken1() {
		return token1;
	}

	public void setToken1(String token1) {
		this.token1 = token1;
	}

	public String getToken2() {
		return token2;
	}

	public void setToken2(String token2) {
		this.token2 = token2;
	}

	public String getToken3() {
		return token3;
	}

	public void setToken3(String token3) {
		this.token3 = token3;
	}

	public String getDefExch() {
		return defExch;
	}

	public void setDefExch(String defExch) {
		this.defExch = defExch;
	}

	public String getSecNSE() {
		return secNSE;
	}

	public void setSecNSE(String secNSE) {
		this.secNSE = secNSE;
	}

	public String getSecBSE() {
		return secBSE;
	}

	public void setSecBSE(String secBSE) {
		this.secBSE = secBSE;
	}

	public String getSecMCX() {
		return secMCX;
	}

	public void setSecMCX(String secMCX) {
		this.secMCX = secMCX;
	}

	public String getSym1() {
		return sym1;
	}

	public void setSym1(String sym1) {
		this.sym1 = sym1;
	}

	public String getSym2() {
		return sym2;
	}

	public void setSym2(String sym2) {
		this.sym2 = sym2;
	}

	public String getSellableQty() {
		return sellableQty;
	}

	public void setSellableQty(String sellableQty) {
		this.sellableQty = sellableQty;
	}

	public String getUsedqty() {
		return usedqty;
	}

	public void setUsedqty(String usedqty) {
		this.usedqty = usedqty;
	}

	public String getHoldqty() {
		return holdqty;
	}

	public void setHoldqty(String holdqty) {
		this.holdqty = holdqty;
	}

	public double getPriceChng() {
		return priceChng;
	}

	public void setPriceChng(double priceChng) {
		this.priceChng = priceChng;
	}

	public boolean isfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public long getHoldingQty() {
		return holdingQty;
	}

	public void setHoldingQty(long holdingQty) {
		this.holdingQty = holdingQty;
	}

	public long getDpQty() {
		return dpQty;
	}

	public void setDpQty(long dpQty) {
		this.dpQty = dpQty;
	}

	public long getT1Qty() {
		return t1Qty;
	}

	public void setT1Qty(long t1Qty) {
		this.t1Qty = t1Qty;
	}

	public long getTotalQty() {
		return totalQty;
	}

	public void setTotalQty(long totalQty) {
		this.totalQty = totalQty;
	}

	public long getUsedQty() {
		return usedQty;
	}

	public void setUsedQty(long usedQty) {
		this.usedQty = usedQty;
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

	public String getSecID() {
		return secID;
	}

	public void setSecID(String secID) {
		this.secID = secID;
	}

	public double getLtp() {
		return ltp;
	}

	public void setLtp(double ltp) {
		this.ltp = ltp;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public double getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}

	public double getPl() {
		return pl;
	}

	public void setPl(double pl) {
		this.pl = pl;
	}

	public double getPlPerc() {
		return plPerc;
	}

	public void setPlPerc(double plPerc) {
		this.plPerc = plPerc;
	}
}
