/*
 * Carries one order-book entry. It holds identifiers such as nestordernumber, exchangeorderno,
 * nestOrderReqID, syomOrderId and secID, along with exchange and segment, side, symbol,
 * quantities, prices, status, entry time, product and validity, plus the flags star, isfav and
 * isLeg. Most values, prices and quantities included, are Strings that start empty; refLmtPrice,
 * coPercentage and multiplier are doubles that start at 0.0. Every method is a plain accessor with
 * no validation or derived values, so any arithmetic, such as comparing filledqty with totalqty,
 * is left to callers that parse these strings.
 */
package rs.webrest.com.getset;

public class GetSetOrderbook {
	private String exchange="";
	private String nestordernumber="";
	private String transactiontype="";
	private String tradingsymbol="";
	/**
	 * Price and quantity fields are Strings defaulting to "". Passing an unfilled one to
	 * Double.parseDouble or Integer.parseInt therefore throws NumberFormatException.
	 */
	private  String price="";
	private  String totalqty="";
	private  String dislcosedqty="";
	private  String filledqty="";
	private String triggerprice="";
	private  String exchangeorderno="";
	private  String status="";
	private  String ordertype="";
	private  String orderentrytime="";
	private  String productcode="";
	private  String ordervalidity="";
	private  String marketprotectionpercentage="";
    private String companyname="";
    private String pendingQty="";
    private String rejReason="";
    private String secID="";
    private String key="";
    /**
     * star, isLeg and isfav all start false, so a newly built entry stays unmarked until a setter
     * changes it.
     */
    private boolean star=false;
    private String orderGenType="";
    private String nestOrderReqID="";
    private String exseg="";
    private String seg="";
    private String syomOrderId="";
    /**
     * The isLeg field gets the accessors isLeg and setLeg, while isfav gets isfav and setIsfav.
     * Anything that maps accessors by name must match these two different patterns.
     */
    private boolean isLeg=false;
    private String validDate="";
    /**
     * These three doubles start at 0.0. Nothing here derives them from price or any other field,
     * so they hold only what a caller sets.
     */
    private double refLmtPrice=0.0;
    private double coPercentage=0.0;
    private double multiplier=0.0;

    private boolean isfav=false;
    
	/**
	 * validDate is stored as given, with no date parsing or format check.
	 */
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public double getMultiplier() {
		return multiplier;
	}
	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}
	public double getRefLmtPrice() {
		return refLmtPrice;
	}
	public void setRefLmtPrice(double refLmtPrice) {
		this.refLmtPrice = refLmtPrice;
	}
	public double getCoPercentage() {
		return coPercentage;
	}
	public void setCoPercentage(double coPercentage) {
		this.coPercentage = coPercentage;
	}
	public boolean isLeg() {
		return isLeg;
	}
	public void setLeg(boolean isLeg) {
		this.isLeg = isLeg;
	}
	public String getSyomOrderId() {
		return syomOrderId;
	}
	public void setSyomOrderId(String syomOrderId) {
		this.syomOrderId = syomOrderId;
	}
	public String getSeg() {
		return seg;
	}
	public void setSeg(String seg) {
		this.seg = seg;
	}
	public String getExseg() {
		return exseg;
	}
	public void setExseg(String exseg) {
		this.exseg = exseg;
	}
	public String getNestOrderReqID() {
		return nestOrderReqID;
	}
	public void setNestOrderReqID(String nestOrderReqID) {
		this.nestOrderReqID = nestOrderReqID;
	}
	public String getOrderGenType() {
		return orderGenType;
	}
	public void setOrderGenType(String orderGenType) {
		this.orderGenType = orderGenType;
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
	public boolean isfav() {
		return isfav;
	}
	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}
	public String getSecID() {
		return secID;
	}
	public void setSecID(String secID) {
		this.secID = secID;
	}
	public String getRejReason() {
		return rejReason;
	}
	public void setRejReason(String rejReason) {
		this.rejReason = rejReason;
	}
	public String getPendingQty() {
		return pendingQty;
	}
	public void setPendingQty(String pendingQty) {
		this.pendingQty = pendingQty;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public String getExchange() {
		return exchange;
	}
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	public String getNestordernumber() {
		return nestordernumber;
	}
	public void setNestordernumber(String nestordernumber) {
		this.nestordernumber = nestordernumber;
	}
	public String getTransactiontype() {
		return transactiontype;
	}
	public void setTransactiontype(String transactiontype) {
		this.transactiontype = transactiontype;
	}
	public String getTradingsymbol() {
		return tradingsymbol;
	}
	public void setTradingsymbol(String tradingsymbol) {
		this.tradingsymbol = tradingsymbol;
	}
	/**
	 * Returns the stored string unchanged. An entry never given a price returns "", unless
	 * setPrice was called with null.
	 */
	public  String getPrice() {
		return price;
	}
	public void setPrice( String price) {
		this.price = price;
	}
	public  String getTotalqty() {
		return totalqty;
	}
	public void setTotalqty( String totalqty) {
		this.totalqty = totalqty;
	}
	public  String getDislcosedqty() {
		return dislcosedqty;
	}
	public void setDislcosedqty( String dislcosedqty) {
		this.dislcosedqty = dislcosedqty;
	}
	public  String getFilledqty() {
		return filledqty;
	}
	public void setFilledqty( String filledqty) {
		this.filledqty = filledqty;
	}
	public String getTriggerprice() {
		return triggerprice;
	}
	public void setTriggerprice(String triggerprice) {
		this.triggerprice = triggerprice;
	}
	public  String getExchangeorderno() {
		return exchangeorderno;
	}
	public void setExchangeorderno( String exchangeorderno) {
		this.exchangeorderno = exchangeorderno;
	}
	public  String getStatus() {
		return status;
	}
	public void setStatus( String status) {
		this.status = status;
	}
	public  String getOrdertype() {
		return ordertype;
	}
	public void setOrdertype( String ordertype) {
		this.ordertype = ordertype;
	}
	public  String getOrderentrytime() {
		return orderentrytime;
	}
	public void setOrderentrytime( String orderentrytime) {
		this.orderentrytime = orderentrytime;
	}
	public  String getProductcode() {
		return productcode;
	}
	public void setProductcode( String productcode) {
		this.productcode = productcode;
	}
	public  String getOrdervalidity() {
		return ordervalidity;
	}
	public void setOrdervalidity( String ordervalidity) {
		this.ordervalidity = ordervalidity;
	}
	public  String getMarketprotectionpercentage() {
		return marketprotectionpercentage;
	}
	public void setMarketprotectionpercentage( String marketprotectionpercentage) {
		this.marketprotectionpercentage = marketprotectionpercentage;
	}
    
}
