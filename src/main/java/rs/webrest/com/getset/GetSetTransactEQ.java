/*
 * Maps one equity transaction row to and from JSON through Gson, binding each field to its exact
 * key with @SerializedName and storing the value as parsed. Its keys differ from the other
 * transaction classes ("Transaction_Date", "FullName", "qty", "Brokerage", "Stamp Duty", "B/S"),
 * so rows cannot be swapped between them. Every field is an object type and stays null when its
 * key is missing.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSetTransactEQ {

    @SerializedName("Transaction_Date")
    @Expose
    private String transactionDate;
    @SerializedName("FullName")
    @Expose
    private String fullName;
    @SerializedName("Transaction_Value")
    @Expose
    private Double transactionValue;
    /**
     * This is an Integer, so a missing "qty" leaves null, and unboxing it to int throws
     * NullPointerException.
     */
    @SerializedName("qty")
    @Expose
    private Integer qty;
    @SerializedName("Transaction_price")
    @Expose
    private Double transactionPrice;
    @SerializedName("TrdPrice")
    @Expose
    private Double trdPrice;

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Double getTransactionValue() {
        return transactionValue;
    }

    public void setTransactionValue(Double transactionValue) {
        this.transactionValue = transactionValue;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public Double getTransactionPrice() {
        return transactionPrice;
    }

    public void setTransactionPrice(Double transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    public Double getTrdPrice() {
        return trdPrice;
    }

    public void setTrdPrice(Double trdPrice) {
        this.trdPrice = trdPrice;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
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

    public Double getSTT() {
        return sTT;
    }

    public void setSTT(Double sTT) {
        this.sTT = sTT;
    }

    /**
     * Returns the raw "B/S" string as received; nothing here checks or maps its value.
     */
    public String getBS() {
        return bS;
    }

    public void setBS(String bS) {
        this.bS = bS;
    }

    /**
     * These fields are declared after the accessors. Java lets methods use fields declared later,
     * so their position has no effect on access.
     */
    @SerializedName("Transaction_Type")
    @Expose
    private String transactionType;
    /**
     * "Brokerage" is capitalised here but lowercase in the other transaction classes. Gson matches
     * keys case-sensitively, so JSON with the other casing leaves this field null.
     */
    @SerializedName("Brokerage")
    @Expose
    private Double brokerage;
    @SerializedName("Trx. Chrg + SebiTax")
    @Expose
    private Double trxChrgSebiTax;
    @SerializedName("Service Tax")
    @Expose
    private Double serviceTax;
    /**
     * This key is also "Stamp Duty" with a capital D, where the other transaction classes use
     * "Stamp duty".
     */
    @SerializedName("Stamp Duty")
    @Expose
    private Double stampDuty;
    @SerializedName("STT")
    @Expose
    private Double sTT;
    @SerializedName("B/S")
    @Expose
    private String bS;

}
