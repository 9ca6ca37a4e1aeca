/*
 * Maps one transaction row to and from JSON through Gson. Each @SerializedName gives the exact
 * JSON key, spaces and punctuation included, and each field holds the parsed value unchanged.
 * Quantities are primitive ints that read 0 when their key is missing, while prices and charges
 * are Double and stay null.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSetTransactComm {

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
     * The key uses an underscore, unlike "Strike Price" in the other transaction classes. The
     * field is a primitive double with a getter but no setter, so apart from Gson's reflection it
     * stays 0.0, as it does when the key is absent.
     */
    @SerializedName("Strike_Price")
    @Expose
    private double Strike_Price;

    public double getStrike_Price() {
        return Strike_Price;
    }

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
    @SerializedName("Trx. Chrg + SebiTax")
    @Expose
    private Double trxChrgSebiTax;
    @SerializedName("Stamp duty")
    @Expose
    private Double stampDuty;
    @SerializedName("STT")
    @Expose
    private Double sTT;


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

    public Double getSTT() {
        return sTT;
    }

    public void setSTT(Double sTT) {
        this.sTT = sTT;
    }
}
