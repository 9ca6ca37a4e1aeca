/*
 * Holds one trading position as a plain bean with no Gson annotations: identifiers, buy, sell and
 * cf quantities and values, profit and loss figures, display flags, and a few doubles, each with a
 * getter and setter. Prices and amounts are mostly strings starting at "0", while quantities are
 * long, and some averages also exist as doubles. For example, avgBuyPrc is a String and dBuyAvg is
 * a double, and nothing here keeps such pairs in step. No method computes anything.
 */
package rs.webrest.com.getset;

public class GetSetPosition {
	/**
	 * These four identifiers, along with tradingSym, have no initialiser, so they are null until
	 * set, unlike the string fields below that start at "0" or "".
	 */
	private String exchange;
	private String product;
	private String secID;
	private String segment;
	/**
	 * Because these strings start at "0", parsing one with Double.parseDouble before its setter
	 * runs gives 0.0 rather than an exception.
	 */
	private String mtm = "0";
	private String realizedPL = "0";
	private String avgBuyPrc = "0";
	private String avgSellPrc = "0";
	/**
	 * Quantities are long, so they range beyond int. netQty is stored on its own and is never
	 * derived from buyQty and sellQty here: after setting buyQty 100 and sellQty 40, netQty stays
	 * whatever was last set, 0 by default.
	 */
	private long netQty = 0L;
	private long sellQty = 0L;
	private long buyQty = 0L;
	private long cfBQty = 0L;
	private long cfSQty = 0L;
	private String buyValue = "0";
	private String sellValue = "0";
	private String ltp = "0";
	private String cfBValue = "0";
	private String cfSValue = "0";
	/**
	 * key starts empty, and nothing in this class builds it from the other identifiers.
	 */
	private String key = "";
	private boolean star = false;
	private String unRealizedPL = "0";
	private boolean isDay = false;
	private boolean isCF = false;
	private String tradingSym;
	private String optnType = "";
	private int ltpColor = 0;
	private boolean isConvertible = false;
	private boolean isSqOff = false;
	/**
	 * netAmt and bep start as "" rather than "0", so calling Double.parseDouble on either before
	 * it is set throws NumberFormatException.
	 */
	private String netAmt = "";
	private long bodLotQty = 0L;
	private String symbol = "";
	private String exchSeg = "";
	/**
	 * multiplier starts at 0.0, so any product computed with it is zero until it is set.
	 */
	private double multiplier = 0.0;
	private String bep = "";

	/**
	 * These doubles are held apart from the string averages above, and setting one does not update
	 * the other.
	 */
	private double dBuyAvg = 0.0;
	private double dSellAvg = 0.0;
	private double dCfNetBuyAvg = 0.0;
	private double dCfNetSellAvg = 0.0;
	private String type = "";
	private boolean isfav = false;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getdBuyAvg() {
		return dBuyAvg;
	}

	public void setdBuyAvg(double dBuyAvg) {
		this.dBuyAvg = dBuyAvg;
	}

	public double getdSellAvg() {
		return dSellAvg;
	}

	public void setdSellAvg(double dSellAvg) {
		this.dSellAvg = dSellAvg;
	}

	public double getdCfNetBuyAvg() {
		return dCfNetBuyAvg;
	}

	public void setdCfNetBuyAvg(double dCfNetBuyAvg) {
		this.dCfNetBuyAvg = dCfNetBuyAvg;
	}

	public double getdCfNetSellAvg() {
		return dCfNetSellAvg;
	}

	public void setdCfNetSellAvg(double dCfNetSellAvg) {
		this.dCfNetSellAvg = dCfNetSellAvg;
	}

	public String getBep() {
		return bep;
	}

	public void setBep(String bep) {
		this.bep = bep;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public String getExchSeg() {
		return exchSeg;
	}

	public void setExchSeg(String exchSeg) {
		this.exchSeg = exchSeg;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public long getBodLotQty() {
		return bodLotQty;
	}

	public void setBodLotQty(long bodLotQty) {
		this.bodLotQty = bodLotQty;
	}

	public String getNetAmt() {
		return netAmt;
	}

	public void setNetAmt(String netAmt) {
		this.netAmt = netAmt;
	}

	public boolean isSqOff() {
		return isSqOff;
	}

	public void setSqOff(boolean isSqOff) {
		this.isSqOff = isSqOff;
	}

	public boolean isConvertible() {
		return isConvertible;
	}

	public void setConvertible(boolean isConvertible) {
		this.isConvertible = isConvertible;
	}

	public int getLtpColor() {
		return ltpColor;
	}

	public void setLtpColor(int ltpColor) {
		this.ltpColor = ltpColor;
	}

	public String getOptnType() {
		return optnType;
	}

	public void setOptnType(String optnType) {
		this.optnType = optnType;
	}

	/**
	 * Under JavaBeans naming, isDay() reads a property called day, while setIsDay writes one
	 * called isDay, so bean introspection sees them as two separate properties. The same happens
	 * with isCF/setIsCF and isfav/setIsfav. By contrast, isSqOff/setSqOff,
	 * isConvertible/setConvertible and isStar/setStar each pair up into one property.
	 */
	public boolean isDay() {
		return isDay;
	}

	public void setIsDay(boolean isDay) {
		this.isDay = isDay;
	}

	public boolean isCF() {
		return isCF;
	}

	public void setIsCF(boolean isCF) {
		this.isCF = isCF;
	}

	public String getUnRealizedPL() {
		return unRealizedPL;
	}

	public void setUnRealizedPL(String unRealizedPL) {
		this.unRealizedPL = unRealizedPL;
	}

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public boolean isfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getCfBQty() {
		return cfBQty;
	}

	public void setCfBQty(long cfBQty) {
		this.cfBQty = cfBQty;
	}

	public String getCfBValue() {
		return cfBValue;
	}

	public void setCfBValue(String cfBValue) {
		this.cfBValue = cfBValue;
	}

	public long getCfSQty() {
		return cfSQty;
	}

	public void setCfSQty(long cfSQty) {
		this.cfSQty = cfSQty;
	}

	public String getCfSValue() {
		return cfSValue;
	}

	public void setCfSValue(String cfSValue) {
		this.cfSValue = cfSValue;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	
	public long getSellQty() {
		return sellQty;
	}

	public void setSellQty(long sellQty) {
		this.sellQty = sellQty;
	}

	public long getBuyQty() {
		return buyQty;
	}

	public void setBuyQty(long buyQty) {
		this.buyQty = buyQty;
	}

	public String getBuyValue() {
		return buyValue;
	}

	public void setBuyValue(String buyValue) {
		this.buyValue = buyValue;
	}

	public String getSellValue() {
		return sellValue;
	}

	public void setSellValue(String sellValue) {
		this.sellValue = sellValue;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public String getSecID() {
		return secID;
	}

	public void setSecID(String secID) {
		this.secID = secID;
	}

	public String getTradingSym() {
		return tradingSym;
	}

	public void setTradingSym(String tradingSym) {
		this.tradingSym = tradingSym;
	}

	public String getMtm() {
		return mtm;
	}

	public void setMtm(String mtm) {
		this.mtm = mtm;
	}

	public String getRealizedPL() {
		return realizedPL;
	}

	public void setRealizedPL(String realizedPL) {
		this.realizedPL = realizedPL;
	}

	public String getAvgBuyPrc() {
		return avgBuyPrc;
	}

	public void setAvgBuyPrc(String avgBuyPrc) {
		this.avgBuyPrc = avgBuyPrc;
	}

	public String getAvgSellPrc() {
		return avgSellPrc;
	}

	public void setAvgSellPrc(String avgSellPrc) {
		this.avgSellPrc = avgSellPrc;
	}

	public long getNetQty() {
		return netQty;
	}

	public void setNetQty(long netQty) {
		this.netQty = netQty;
	}
}
