/*
 * Holds one MTF holding row: per-exchange symbols, tokens and security IDs, quantities, prices and
 * P&L figures. The accessors only store and return values. Nothing here computes pl, plPerc or
 * priceChng from avgPrice and ltp, and no quantity is derived from another, so whoever fills the
 * object keeps them consistent. Fields are declared in several blocks between the methods, which
 * Java allows because a field is visible to every method of its class wherever it is declared.
 */
package rs.webrest.com.getset;

/**
 * GetSet class of MTF holding
 * 
 */
public class GetSetMTFHolding {

	/**
	 * These fields have no access modifier, so any class in this package can read or write them
	 * directly, bypassing the setters. All of them start as empty strings rather than null.
	 */
	String exch1 = "", exch2 = "", exch3 = "", token1 = "", token2 = "", token3 = "", symNSE = "",
			symBSE = "", mcxsxcmsym = "", huQty = "", whQty = "", coltype = "";

	public String getColtype() {
		return coltype;
	}

	public void setColtype(String coltype) {
		this.coltype = coltype;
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

	/**
	 * exch, symbol, product and secID have no initialiser and start as null, while the rest of
	 * this line starts empty. Here secID is a String, unlike the long used in GetSetLongShort.
	 */
	private String exch, symbol, product, secID, defExch = "", secNSE = "", secBSE = "", secMCX = "";
	private String sym1 = "", sym2 = "";
	private double avgPrice = 0.0;
	private double ltp = 0.0;
	private double pl = 0.0;
	private double plPerc = 0.0;

	/**
	 * These long quantities start at 0. totalQty is stored as set, never summed from dpQty, t1Qty
	 * or holdingQty.
	 */
	private long dpQty = 0;
	private long t1Qty = 0;
	private long usedQty = 0;
	private long totalQty = 0;
	private long holdingQty = 0;

	private double priceChng = 0.0;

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

	/**
	 * sellableQty, usedqty and holdqty are declared further down as Strings. usedqty and holdqty
	 * are separate from the long fields usedQty and holdingQty, and setting one form leaves the
	 * other unchanged.
	 */
	public String getSellableQty() {
		return sellableQty;
	}

	public void setSellableQty(String sellableQty) {
		this.sellableQty = sellableQty;
	}

	/**
	 * Differs from getUsedQty only by letter case and return type; the two methods read different
	 * fields.
	 */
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

	private String sellableQty = "", usedqty = "", holdqty = "";
	private boolean isfav = false;

	public double getPriceChng() {
		return priceChng;
	}

	public void setPriceChng(double priceChng) {
		this.priceChng = priceChng;
	}

	/**
	 * The getter is named isfav rather than isIsfav, so callers must use this exact name.
	 */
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

	/**
	 * Declared after its accessors and given no initial value, so getKey returns null until setKey
	 * is called, unlike the empty-string defaults elsewhere in the class.
	 */
	private String key;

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
