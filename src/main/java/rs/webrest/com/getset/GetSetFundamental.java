/*
 * Holds one set of company fundamentals for a security as plain mutable fields, filled and read
 * only through the paired setters and getters. Every number is a primitive double starting at 0.0,
 * and every string starts as an empty string. A fresh instance therefore never returns null, and
 * an unset metric reads the same as a real zero. No method computes anything: ratios such as P/E
 * or price to book are stored as supplied, not derived from the other fields.
 */
package rs.webrest.com.getset;

public class GetSetFundamental {
    /**
     * The empty-string defaults let callers concatenate or compare these without a null check.
     * That holds only until someone passes null to a setter, which is accepted.
     */
    private String date = "", year = "", secCode = "";
    /**
     * Primitive doubles cannot hold null, so there is no way to tell "not supplied" from 0.0.
     * Callers that need that distinction must track it outside this class.
     */
    private double mCap = 0.0, priceBV = 0.0;
    private double dividend = 0.0, bookVal = 0.0, ev_ebidta = 0.0;
    /**
     * eps and faceValue here are separate from eps2 and faceVal, declared further down. Writing
     * one never updates its partner, so each pair can hold different numbers.
     */
    private double eps = 0.0, faceValue = 0.0, netIntMargin = 0.0, grossNPA = 0.0;
    /**
     * netProf here and netPro below are likewise independent fields with their own accessors.
     */
    private double netNPA = 0.0, netProf = 0.0, loanGrowth = 0.0, provision = 0.0;
    private double preProvision = 0.0, salesGrowth = 0.0, ebidta = 0.0, netProGrowth = 0.0;
    private double deptEqRatio = 0.0, longTermDEQ = 0.0, currRatio = 0.0, payout = 0.0,
            roce = 0.0, ronw = 0.0, fixedAsst = 0.0;
    private double inventory = 0.0, debtor = 0.0, totalAsst = 0.0, interestCovR = 0.0;
    private double pbidtm = 0.0, pbitm = 0.0, pbdtm = 0.0, cashProMar = 0.0, adjNetPro = 0.0,
            depreciation=0.0, interest=0.0, proBefTax=0.0;
    /**
     * bookVal2 is distinct from bookVal above, and which one a reader gets depends only on which
     * getter it calls.
     */
    private double bookVal2=0.0, faceVal=0.0, nii=0.0,
            othInc=0.0, eps2=0.0,
            intEarned=0.0, expenses=0.0,
            totalIncome=0.0, totlaExp = 0.0, netPro = 0.0,
            peRatio = 0.0;

    public double getPeRatio() {
        return peRatio;
    }

    /**
     * Stores the ratio as given, and nothing checks it against eps or mCap. Setting eps to 5.0
     * leaves peRatio at its previous value, which is 0.0 on a fresh object.
     */
    public void setPeRatio(double peRatio) {
        this.peRatio = peRatio;
    }

    public double getDepreciation() {
        return depreciation;
    }

    public void setDepreciation(double depreciation) {
        this.depreciation = depreciation;
    }

    public double getInterest() {
        return interest;
    }

    public void setInterest(double interest) {
        this.interest = interest;
    }

    public double getProBefTax() {
        return proBefTax;
    }

    public void setProBefTax(double proBefTax) {
        this.proBefTax = proBefTax;
    }

    public double getBookVal2() {
        return bookVal2;
    }

    /**
     * No setter in this class validates its input: negative values, NaN and infinities are all
     * stored unchanged.
     */
    public void setBookVal2(double bookVal2) {
        this.bookVal2 = bookVal2;
    }

    public double getFaceVal() {
        return faceVal;
    }

    public void setFaceVal(double faceVal) {
        this.faceVal = faceVal;
    }

    public double getNii() {
        return nii;
    }

    public void setNii(double nii) {
        this.nii = nii;
    }

    public double getOthInc() {
        return othInc;
    }

    public void setOthInc(double othInc) {
        this.othInc = othInc;
    }

    public double getEps2() {
        return eps2;
    }

    public void setEps2(double eps2) {
        this.eps2 = eps2;
    }

    public double getIntEarned() {
        return intEarned;
    }

    public void setIntEarned(double intEarned) {
        this.intEarned = intEarned;
    }

    public double getExpenses() {
        return expenses;
    }

    public void setExpenses(double expenses) {
        this.expenses = expenses;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(double totalIncome) {
        this.totalIncome = totalIncome;
    }

    public double getTotlaExp() {
        return totlaExp;
    }

    /**
     * The JavaBeans property name derived from this accessor pair is totlaExp, matching the field
     * as spelled.
     */
    public void setTotlaExp(double totlaExp) {
        this.totlaExp = totlaExp;
    }

    public double getNetPro() {
        return netPro;
    }

    public void setNetPro(double netPro) {
        this.netPro = netPro;
    }

    public String getDate() {
        return date;
    }

    /**
     * date and year are free-form strings with no enforced format. They are not kept in step, so
     * year need not match the year inside date.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSecCode() {
        return secCode;
    }

    /**
     * The security code is stored verbatim. Passing null here makes getSecCode return null despite
     * the empty-string default.
     */
    public void setSecCode(String secCode) {
        this.secCode = secCode;
    }

    /**
     * JavaBeans introspection maps getmCap and setmCap to a property named mCap, backed by this
     * one field.
     */
    public double getmCap() {
        return mCap;
    }

    public void setmCap(double mCap) {
        this.mCap = mCap;
    }

    /**
     * Price-to-book is supplied by the caller, not derived from bookVal, bookVal2 or mCap.
     */
    public double getPriceBV() {
        return priceBV;
    }

    public void setPriceBV(double priceBV) {
        this.priceBV = priceBV;
    }

    public double getDividend() {
        return dividend;
    }

    public void setDividend(double dividend) {
        this.dividend = dividend;
    }

    public double getBookVal() {
        return bookVal;
    }

    public void setBookVal(double bookVal) {
        this.bookVal = bookVal;
    }

    public double getEv_ebidta() {
        return ev_ebidta;
    }

    public void setEv_ebidta(double ev_ebidta) {
        this.ev_ebidta = ev_ebidta;
    }

    public double getEps() {
        return eps;
    }

    public void setEps(double eps) {
        this.eps = eps;
    }

    public double getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(double faceValue) {
        this.faceValue = faceValue;
    }

    public double getNetIntMargin() {
        return netIntMargin;
    }

    public void setNetIntMargin(double netIntMargin) {
        this.netIntMargin = netIntMargin;
    }

    public double getGrossNPA() {
        return grossNPA;
    }

    public void setGrossNPA(double grossNPA) {
        this.grossNPA = grossNPA;
    }

    public double getNetNPA() {
        return netNPA;
    }

    public void setNetNPA(double netNPA) {
        this.netNPA = netNPA;
    }

    public double getNetProf() {
        return netProf;
    }

    public void setNetProf(double netProf) {
        this.netProf = netProf;
    }

    public double getLoanGrowth() {
        return loanGrowth;
    }

    public void setLoanGrowth(double loanGrowth) {
        this.loanGrowth = loanGrowth;
    }

    public double getProvision() {
        return provision;
    }

    public void setProvision(double provision) {
        this.provision = provision;
    }

    public double getPreProvision() {
        return preProvision;
    }

    public void setPreProvision(double preProvision) {
        this.preProvision = preProvision;
    }

    public double getSalesGrowth() {
        return salesGrowth;
    }

    public void setSalesGrowth(double salesGrowth) {
        this.salesGrowth = salesGrowth;
    }

    /**
     * ebidta and ev_ebidta are independent, so setting ebidta does not change the stored EV
     * multiple.
     */
    public double getEbidta() {
        return ebidta;
    }

    public void setEbidta(double ebidta) {
        this.ebidta = ebidta;
    }

    public double getNetProGrowth() {
        return netProGrowth;
    }

    public void setNetProGrowth(double netProGrowth) {
        this.netProGrowth = netProGrowth;
    }

    /**
     * deptEqRatio and longTermDEQ are separate stored values. Neither is computed from totalAsst
     * or any other balance field here.
     */
    public double getDeptEqRatio() {
        return deptEqRatio;
    }

    public void setDeptEqRatio(double deptEqRatio) {
        this.deptEqRatio = deptEqRatio;
    }

    public double getLongTermDEQ() {
        return longTermDEQ;
    }

    public void setLongTermDEQ(double longTermDEQ) {
        this.longTermDEQ = longTermDEQ;
    }

    public double getCurrRatio() {
        return currRatio;
    }

    public void setCurrRatio(double currRatio) {
        this.currRatio = currRatio;
    }

    public double getPayout() {
        return payout;
    }

    public void setPayout(double payout) {
        this.payout = payout;
    }

    /**
     * Return ratios are plain doubles with no implied scale. Whether 18.5 means 18.5 percent or
     * something else is up to whoever calls the setter.
     */
    public double getRoce() {
        return roce;
    }

    public void setRoce(double roce) {
        this.roce = roce;
    }

    public double getRonw() {
        return ronw;
    }

    public void setRonw(double ronw) {
        this.ronw = ronw;
    }

    public double getFixedAsst() {
        return fixedAsst;
    }

    public void setFixedAsst(double fixedAsst) {
        this.fixedAsst = fixedAsst;
    }

    public double getInventory() {
        return inventory;
    }

    public void setInventory(double inventory) {
        this.inventory = inventory;
    }

    public double getDebtor() {
        return debtor;
    }

    public void setDebtor(double debtor) {
        this.debtor = debtor;
    }

    public double getTotalAsst() {
        return totalAsst;
    }

    public void setTotalAsst(double totalAsst) {
        this.totalAsst = totalAsst;
    }

    public double getInterestCovR() {
        return interestCovR;
    }

    public void setInterestCovR(double interestCovR) {
        this.interestCovR = interestCovR;
    }

    /**
     * pbidtm, pbitm, pbdtm and cashProMar are margin values set independently. None is derived
     * from depreciation, interest or proBefTax.
     */
    public double getPbidtm() {
        return pbidtm;
    }

    public void setPbidtm(double pbidtm) {
        this.pbidtm = pbidtm;
    }

    public double getPbitm() {
        return pbitm;
    }

    public void setPbitm(double pbitm) {
        this.pbitm = pbitm;
    }

    public double getPbdtm() {
        return pbdtm;
    }

    public void setPbdtm(double pbdtm) {
        this.pbdtm = pbdtm;
    }

    public double getCashProMar() {
        return cashProMar;
    }

    public void setCashProMar(double cashProMar) {
        this.cashProMar = cashProMar;
    }

    public double getAdjNetPro() {
        return adjNetPro;
    }

    /**
     * As with every other setter, assigning here has no side effect on any other field.
     */
    public void setAdjNetPro(double adjNetPro) {
        this.adjNetPro = adjNetPro;
    }
}
