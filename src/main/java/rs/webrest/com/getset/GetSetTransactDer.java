/*
 * Maps one transaction row to and from JSON through Gson, keyed exactly by each @SerializedName,
 * and every field is an object type. Quantities here are Integer rather than int, so a missing key
 * leaves null instead of 0. Callers can therefore tell an absent value from zero, but they must
 * null-check before unboxing.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSetTransactDer {

    @SerializedName("Trx. Date")
    @Expose
    private String trxDate;
    @SerializedName("Symbol")
    @Expose
    private String symbol;
    @SerializedName("Expiry Date")
    @Expose
    private String expiryDate;
    @SerializedName("Strike Price")
    @Expose
    private Double strikePrice;
    /**
     * This is an Integer, so an absent "Buy Qty" stays null, and passing it where an int is
     * expected throws NullPointerException.
     */
    @SerializedName("Buy Qty")
    @Expose
    private Integer buyQty;
    @SerializedName("Buy Price")
    @Expose
    private Double buyPrice;
    @SerializedName("Sell Qty")
    @Expose
    private Integer sellQty;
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
    @SerializedName("Trx. Chrg + SebiTax")
    @Expose
    private Double trxChrgSebiTax;
    /**
     * Field sTT has accessors getSTT/setSTT. The JSON key is "STT" either way, because Gson works
     * on fields.
     */
    @SerializedName("STT")
    @Expose
    private Double sTT;
    @SerializedName("Service Tax")
    @Expose
    private Double serviceTax;
    /**
     * "Stamp duty" has a lowercase d here, unlike "Stamp Duty" in GetSetTransactEQ, and Gson
     * matches keys case-sensitively.
     */
    @SerializedName("Stamp duty")
    @Expose
    private Double stampDuty;


    /**
     * Gson uses a no-argument constructor when one exists. Instances it builds start with every
     * field null, since none has an initialiser, before the parsed values are filled in.
     */
    public GetSetTransactDer() {
    }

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

    public Integer getBuyQty() {
        return buyQty;
    }

    public void setBuyQty(Integer buyQty) {
        this.buyQty = buyQty;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Integer getSellQty() {
        return sellQty;
    }

    public void setSellQty(Integer sellQty) {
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

    public Double getTrxChrgSebiTax() {
        return trxChrgSebiTax;
    }

    public void setTrxChrgSebiTax(Double trxChrgSebiTax) {
        this.trxChrgSebiTax = trxChrgSebiTax;
    }

    public Double getSTT() {
        return sTT;
    }

    public void setSTT(Double sTT) {
        this.sTT = sTT;
    }

    public Double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(Double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public Double getStampDuty() {
        return stampDuty;
    }

    public void setStampDuty(Double stampDuty) {
        this.stampDuty = stampDuty;
    }
}
