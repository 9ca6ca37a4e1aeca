/*
 * Maps one transaction row to and from JSON through Gson, using the same keys as
 * GetSetTransactDer. Each value is stored as parsed, with no checks or derived fields. Strike
 * Price is a Double with a setter, and the quantities are primitive ints that default to 0. Every
 * other number is a Double that stays null when its key is missing.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSetTransactCurr {

    /**
     * Keys are matched exactly, case and punctuation included. "Trx. Date" differs from the
     * "Transaction_Date" key that GetSetTransactEQ uses, so a row shaped for one class leaves the
     * other's fields unset.
     */
    @SerializedName("Trx. Date")
    @Expose
    private String trxDate;
    @SerializedName("Symbol")
    @Expose
    private String symbol;
    @SerializedName("Expiry Date")
    @Expose
    private String expiryDate;
    /**
     * Unlike the primitive Strike_Price in GetSetTransactComm, this is a Double, so it is null
     * when "Strike Price" is absent, and it has a setter.
     */
    @SerializedName("Strike Price")
    @Expose
    private Double strikePrice;
    /**
     * This is a primitive int, so a missing key leaves 0, which cannot be told apart from a
     * reported zero.
     */
    @SerializedName("Buy Qty")
    @Expose
    private int buyQty;
    @SerializedName("Buy Price")
    @Expose
    private Double buyPrice;
    @SerializedName("Sell Qty")
    @Expose
    private int sellQty;
    @SerializedName("Sell Price")
    @Expose
    private Double sellPrice;
    @SerializedName("Option Type")
    @Expose
    private String optionType;
    @SerializedName("TrdPrice")
    @Expose
    private Double trdPrice;
    @SerializedName("brokerage")
    @Expose
    private Double brokerage;
    @SerializedName("Service Tax")
    @Expose
    private Double serviceTax;
    /**
     * The JSON key "STT" maps to field sTT. Its accessors are getsTT/setsTT, whose JavaBeans
     * property name is sTT, whereas getSTT in the other transaction classes yields the property
     * STT.
     */
    @SerializedName("STT")
    @Expose
    private Double sTT;
    @SerializedName("Trx. Chrg + SebiTax")
    @Expose
    private Double trxChrgSebiTax;
    @SerializedName("Stamp duty")
    @Expose
    private Double stampDuty;

    public String getTrxDate() {
        return trxDate;
    }

    public void setTrxDate(String trxDate) {
        this.trxDate = trxDate;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(Double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public int getBuyQty() {
        return buyQty;
    }

    public void setBuyQty(int buyQty) {
        this.buyQty = buyQty;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public int getSellQty() {
        return sellQty;
    }

    public void setSellQty(int sellQty) {
        this.sellQty = sellQty;
    }

    public Double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public Double getTrdPrice() {
        return trdPrice;
    }

    public void setTrdPrice(Double trdPrice) {
        this.trdPrice = trdPrice;
    }

    public Double getBrokerage() {
        return brokerage;
    }

    public void setBrokerage(Double brokerage) {
        this.brokerage = brokerage;
    }

    public Double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(Double serviceTax) {
        this.serviceTax = serviceTax;
    }

    /**
     * Gson reads and writes the field directly, so this accessor's spelling does not change the
     * JSON key.
     */
    public Double getsTT() {
        return sTT;
    }

    public void setsTT(Double sTT) {
        this.sTT = sTT;
    }

    public Double getTrxChrgSebiTax() {
        return trxChrgSebiTax;
    }

    public void setTrxChrgSebiTax(Double trxChrgSebiTax) {
        this.trxChrgSebiTax = trxChrgSebiTax;
    }

    public Double getStampDuty() {
        return stampDuty;
    }

    public void setStampDuty(Double stampDuty) {
        this.stampDuty = stampDuty;
    }
}
