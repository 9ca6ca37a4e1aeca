/*
 * Mutable request holder of seven Strings, two chars and an int, each behind a plain getter and
 * setter with no validation.
 */
package rs.webrest.com.getset.signalr;

public class ChartsRequestModel {
    /**
     * The String fields start as empty text rather than null, so they can be sent before being
     * set; they become null only if a setter is given null.
     */
    private String E = "";
    private String Exp = "";
    private String I = "";
    private String OT = "";
    private String Stk = "";
    private String Sym = "";
    private char IntHist;
    private char S;
    private int Period;
    private String Series = "";

    public String getSeries() {
        return Series;
    }

    public void setSeries(String value) {
        this.Series = value;
    }

    public String getE() {
        return E;
    }

    public void setE(String value) {
        this.E = value;
    }

    public String getExp() {
        return Exp;
    }

    public void setExp(String value) {
        this.Exp = value;
    }

    public String getI() {
        return I;
    }

    public void setI(String value) {
        this.I = value;
    }

    public String getOT() {
        return OT;
    }

    public void setOT(String value) {
        this.OT = value;
    }

    public String getStk() {
        return Stk;
    }

    public void setStk(String value) {
        this.Stk = value;
    }

    public String getSym() {
        return Sym;
    }

    public void setSym(String value) {
        this.Sym = value;
    }

    public char getIntHist() {
        return IntHist;
    }

    public void setIntHist(char value) {
        this.IntHist = value;
    }

    public char getS() {
        return S;
    }

    public void setS(char value) {
        this.S = value;
    }

    public int getPeriod() {
        return Period;
    }

    public void setPeriod(int value) {
        this.Period = value;
    }
}
