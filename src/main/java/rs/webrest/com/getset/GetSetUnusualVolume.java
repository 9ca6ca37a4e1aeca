/*
 * Mutable holder pairing a symbol and numeric scrip id with a time string, prices, traded and
 * average volumes, a percentage and a flag. It has only plain getters and setters, so outside code
 * fills and reads every field.
 */
package rs.webrest.com.getset;

public class GetSetUnusualVolume {
    private String symbol;
    private int scripId;
    private String time;
    private double ltp;
    private double avg_Trade_Price;
    /**
     * volume_Traded and avgDvol are long, so large cumulative volumes do not overflow the way an
     * int would past about 2.1 billion.
     */
    private long volume_Traded;
    private double hlPrice;
    private long avgDvol;
    private double per_above;
    private String flag;
    /**
     * key and secID start as empty text and zero, while symbol, time and flag start null, so a
     * reader should not assume every String getter returns non-null.
     */
    private String key = "";
    private long secID = 0;
    /**
     * percChng has no access modifier, so classes in this package can read or write it directly as
     * well as through its getter and setter; it starts at zero.
     */
    double percChng = 0;
    /**
     * star starts false and changes only through setStar.
     */
    private boolean star = false;

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public double getPercChng() {
        return percChng;
    }

    public void setPercChng(double percChng) {
        this.percChng = percChng;
    }

    public long getSecID() {
        return secID;
    }

    public void setSecID(long secID) {
        this.secID = secID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getPer_above() {
        return per_above;
    }

    public void setPer_above(double per_above) {
        this.per_above = per_above;
    }

    public long getAvgDvol() {
        return avgDvol;
    }

    public void setAvgDvol(long avgDvol) {
        this.avgDvol = avgDvol;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public double getAvg_Trade_Price() {
        return avg_Trade_Price;
    }

    public void setAvg_Trade_Price(double avg_Trade_Price) {
        this.avg_Trade_Price = avg_Trade_Price;
    }

    public double getHlPrice() {
        return hlPrice;
    }

    public void setHlPrice(double hlPrice) {
        this.hlPrice = hlPrice;
    }

    public double getLtp() {
        return ltp;
    }

    public void setLtp(double ltp) {
        this.ltp = ltp;
    }

    public int getScripId() {
        return scripId;
    }

    public void setScripId(int scripId) {
        this.scripId = scripId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getVolume_Traded() {
        return volume_Traded;
    }

    public void setVolume_Traded(long volume_Traded) {
        this.volume_Traded = volume_Traded;
    }
}
