/*
 * Carries the portfolio dashboard totals read from a JSON object whose keys are readable labels
 * with spaces, with one getter and setter per value. Each numeric field is a boxed Double, so a
 * label missing from the JSON leaves its field null rather than 0.0. Callers that unbox a value
 * must check for null first.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSetPortDash {
    @Expose
    @SerializedName("Portfolio Value")
    private Double portfolioValue;
    /**
     * This key, and the one below it, contain a typographic apostrophe (’) rather than an ASCII
     * one. Gson needs an exact character match, so a payload written with ' leaves these fields
     * null.
     */
    @Expose
    @SerializedName("Today’s Gain/Loss")
    private Double todaySGainLoss;
    /**
     * Unlike the other figures, this is held as a String. Whatever text the JSON carries, such as
     * a value with a sign or a percent mark, is kept as it is and never parsed here.
     */
    @Expose
    @SerializedName("Today’s PercentChange")
    private String todaySPercentChange;
    @Expose
    @SerializedName("Total Investment")
    private Double totalInvestment;
    @Expose
    @SerializedName("Overall Gain/Loss")
    private Double overallGainLoss;
    @Expose
    @SerializedName("Overall GainLossPercent")
    private Double overallGainLossPercent;
    @Expose
    @SerializedName("Prev Close Rate")
    private Double prevCloseRate;
    /**
     * This is also a String, and this class does not parse any structure out of it.
     */
    @Expose
    @SerializedName("Assets")
    private String assets;

    public String getAssets() {
        return assets;
    }

    public void setAssets(String assets) {
        this.assets = assets;
    }

    public Double getTotalInvestment() {
        return totalInvestment;
    }

    public void setTotalInvestment(Double totalInvestment) {
        this.totalInvestment = totalInvestment;
    }

    public Double getPortfolioValue() {
        return portfolioValue;
    }

    public void setPortfolioValue(Double portfolioValue) {
        this.portfolioValue = portfolioValue;
    }

    public Double getTodaySGainLoss() {
        return todaySGainLoss;
    }

    public void setTodaySGainLoss(Double todaySGainLoss) {
        this.todaySGainLoss = todaySGainLoss;
    }

    public Double getOverallGainLoss() {
        return overallGainLoss;
    }

    public void setOverallGainLoss(Double overallGainLoss) {
        this.overallGainLoss = overallGainLoss;
    }

    public String getTodaySPercentChange() {
        return todaySPercentChange;
    }

    public void setTodaySPercentChange(String todaySPercentChange) {
        this.todaySPercentChange = todaySPercentChange;
    }

    public Double getOverallGainLossPercent() {
        return overallGainLossPercent;
    }

    public void setOverallGainLossPercent(Double overallGainLossPercent) {
        this.overallGainLossPercent = overallGainLossPercent;
    }

    public Double getPrevCloseRate() {
        return prevCloseRate;
    }

    public void setPrevCloseRate(Double prevCloseRate) {
        this.prevCloseRate = prevCloseRate;
    }
}
