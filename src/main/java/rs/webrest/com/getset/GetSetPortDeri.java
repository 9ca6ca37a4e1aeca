/*
 * Holds one derivatives portfolio row. Gson fills seven fields from the JSON keys in
 * @SerializedName, and callers set the quote and computed fields after parsing. The layout mirrors
 * GetSetPortCurr, except that this class has no "Exchange" or "LotC" mapping and reads exposure
 * from "ExposureValue" with a capital V. Because the class is Serializable, Java serialization
 * carries all fields, annotated or not. Each method only reads or writes its own field.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetSetPortDeri implements Serializable {

	/**
	 * This is a boxed Integer and stays null when "Quantity" is absent, so read it as an Integer
	 * and test for null before doing arithmetic with it.
	 */
	@Expose
	@SerializedName("Quantity")
	private Integer quantity;

	@SerializedName("ExposureValue")
	@Expose
	private double exposureValue;

	/**
	 * A missing "trxprice" leaves 0.0, so callers see zero and absent as the same value.
	 */
	@SerializedName("trxprice")
	@Expose
	private double trxprice;

	@SerializedName("FnoType")
	@Expose
	private String fnoType;

	@SerializedName("inst_type")
	@Expose
	private String instType;

	@SerializedName("contract_name")
	@Expose
	private String contractName;

	@SerializedName("Expiry_date")
	@Expose
	private String expiryDate;

    private String exchSecID="";
    private String exch="";
    private String seg="";
    private String ltp="";
    /**
     * Because of the capital C, the setter writes this field as Chng = chng without this; the
     * parameter differs only in case.
     */
    private String Chng="";
    private String pChng="";
    private String closePrc="";
    private String symName = "";
    private String optType = "";
    private String strikePrc = "";
    private double ovGain = 0.0;
    private double todDain = 0.0;
    private double prevDayExp = 0.0;
    private double portVal= 0.0;
    private double lotSize = 0.0;



    public double getPortVal() {
        return portVal;
    }

    public double getOvGain() {
        return ovGain;
    }

    public double getTodDain() {
        return todDain;
    }

    public void setPortVal(double portVal) {
        this.portVal = portVal;
    }

    public double getPrevDayExp() {
        return prevDayExp;
    }

    public void setOvGain(double ovGain) {
        this.ovGain = ovGain;
    }

    public void setTodDain(double todDain) {
        this.todDain = todDain;
    }

    public void setPrevDayExp(double prevDayExp) {
        this.prevDayExp = prevDayExp;
    }

    /**
     * These two fields are declared among the methods instead of with the other fields. That
     * placement changes nothing, since both are initialised to 0 when the object is created.
     */
    private int ltpColor = 0;
    private int ltpBgColor = 0;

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

    public double getLotSize() {
        return lotSize;
    }

    public void setLotSize(double lotSize) {
        this.lotSize = lotSize;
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

    public String getStrikePrc() {
        return strikePrc;
    }

    public void setStrikePrc(String strikePrc) {
        this.strikePrc = strikePrc;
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

    public String getClosePrc() {
        return closePrc;
    }

    public void setClosePrc(String closePrc) {
        this.closePrc = closePrc;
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

    public double getExposureValue() {
        return exposureValue;
    }

    public void setExposureValue(double exposureValue) {
        this.exposureValue = exposureValue;
    }
}
