/*
 * Holds four dashboard figures as strings, each starting empty, so a getter returns null only if a
 * caller has set null explicitly.
 */
package rs.webrest.com.getset;

public class GetSetPortfolioDash {
    private String portfolio = "";
    private String investment = "";
    private String unrealized = "";
    /**
     * The getter and setter keep the underscore (getUnrealized_perchng), and Gson's default naming
     * would also use unrealized_perchng as the JSON key.
     */
    private String unrealized_perchng = "";

    public String getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }

    public String getInvestment() {
        return investment;
    }

    public void setInvestment(String investment) {
        this.investment = investment;
    }

    public String getUnrealized() {
        return unrealized;
    }

    public void setUnrealized(String unrealized) {
        this.unrealized = unrealized;
    }

    public String getUnrealized_perchng() {
        return unrealized_perchng;
    }

    public void setUnrealized_perchng(String unrealized_perchng) {
        this.unrealized_perchng = unrealized_perchng;
    }
}
