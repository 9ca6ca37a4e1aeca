/*
 * Models one portfolio position that is read from or written to JSON through Gson. The @Expose and
 * @SerializedName fields map keys such as contract_name, Quantity, Lot, LotC, trxprice,
 * strike_price and Exposurevalue onto Java fields. The remaining fields carry no annotations, so a
 * Gson instance set to honour only @Expose skips them. Callers fill those through setters: exch,
 * seg, ltp, the change values, ovGain, todDain, portVal and the colours. Every method reads or
 * writes one field, and gains and values are only stored, never computed here.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetSetPortComm implements Serializable {
	
	 
	@Expose
	@SerializedName("contract_name")
	private String contractName;
	@Expose
	@SerializedName("Expiry_date")
	private String expiryDate;
	/**
	 * quantity and lot are Integer objects, so they stay null when the JSON lacks Quantity or Lot.
	 * Unboxing either one into an int then throws NullPointerException.
	 */
	@Expose
	@SerializedName("Quantity")
	private Integer quantity;
	@Expose
	@SerializedName("Lot")
	private Integer lot;
	/**
	 * lotC and the other primitive doubles default to 0.0 when their key is absent, so a missing
	 * value cannot be told apart from a real zero.
	 */
	@Expose
	@SerializedName("LotC")
	private double lotC;
	
	
	@Expose
	@SerializedName("trxprice")
	private double trxprice;
	@Expose
	@SerializedName("FnoType")
	private String fnoType;
	@Expose
	@SerializedName("inst_type")
	private String instType;
	/**
	 * strike_price is read into this String, which is separate from the unannotated strikePrc
	 * field below. The class never copies one into the other.
	 */
	@Expose
	@SerializedName("strike_price")
	private String strikePrice;
	@Expose
	@SerializedName("Exposurevalue")
	private double exposurevalue;
	@Expose
	@SerializedName("Exchange")
	private String exchange;
	
	/**
	 * These Strings default to "" and the doubles below to 0.0, so an unfilled position reads as
	 * empty strings and zeros rather than null.
	 */
	private String exchSecID="",exch="",seg="",ltp="",Chng="",pChng="",closePrc="";
	private String symName="",optType="",strikePrc="";
	private double ovGain=0.0,todDain=0.0,prevDayExp=0.0,portVal=0.0 ,lotSize=0.0;
	
	/**
	 * Both colour ints start at 0. The class only stores them and leaves their meaning to the code
	 * that sets them.
	 */
	private int ltpColor=0,ltpBgColor=0;
	
	

	public String getStrikePrc() {
		return strikePrc;
	}

	public void setStrikePrc(String strikePrc) {
		this.strikePrc = strikePrc;
	}

	public double getOvGain() {
		return ovGain;
	}

	public void setOvGain(double ovGain) {
		this.ovGain = ovGain;
	}

	public double getTodDain() {
		return todDain;
	}

	public void setTodDain(double todDain) {
		this.todDain = todDain;
	}

	public double getPrevDayExp() {
		return prevDayExp;
	}

	public void setPrevDayExp(double prevDayExp) {
		this.prevDayExp = prevDayExp;
	}

	public double getPortVal() {
		return portVal;
	}

	public void setPortVal(double portVal) {
		this.portVal = portVal;
	}

	public int getLtpColor() {
		return ltpColor;
	}

	public void setLtpColor(int ltpColor) {
		this.ltpColor = ltpColor;
	}

	public int getLtpBgColor() {
		return ltpBgColor;
	}

	public void setLtpBgColor(int ltpBgColor) {
		this.ltpBgColor = ltpBgColor;
	}

	public String getExchSecID() {
		return exchSecID;
	}

	public void setExchSecID(String exchSecID) {
		this.exchSecID = exchSecID;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public String getSeg() {
		return seg;
	}

	public void setSeg(String seg) {
		this.seg = seg;
	}

	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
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

	public String getClosePrc() {
		return closePrc;
	}

	public void setClosePrc(String closePrc) {
		this.closePrc = closePrc;
	}

	public String getSymName() {
		return symName;
	}

	public void setSymName(String symName) {
		this.symName = symName;
	}

	public String getOptType() {
		return optType;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}

	public double getLotSize() {
		return lotSize;
	}

	public void setLotSize(double lotSize) {
		this.lotSize = lotSize;
	}

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getLot() {
		return lot;
	}

	public void setLot(Integer lot) {
		this.lot = lot;
	}

	public double getTrxprice() {
		return trxprice;
	}

	public void setTrxprice(double trxprice) {
		this.trxprice = trxprice;
	}

	public String getFnoType() {
		return fnoType;
	}

	public void setFnoType(String fnoType) {
		this.fnoType = fnoType;
	}

	public String getInstType() {
		return instType;
	}

	public void setInstType(String instType) {
		this.instType = instType;
	}

	public String getStrikePrice() {
		return strikePrice;
	}

	public void setStrikePrice(String strikePrice) {
		this.strikePrice = strikePrice;
	}

	public double getExposurevalue() {
		return exposurevalue;
	}

	public void setExposurevalue(double exposurevalue) {
		this.exposurevalue = exposurevalue;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public double getLotC() {
		return lotC;
	}

	public void setLotC(double lotC) {
		this.lotC = lotC;
	}
	
}
