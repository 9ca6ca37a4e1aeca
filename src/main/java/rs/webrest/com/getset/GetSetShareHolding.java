/*
 * Carries a company's holdings split into six holder groups, each with a total (tot*) and a share
 * (per*), plus an overall total. Every value is a double that starts at 0.00, so a group the reply
 * leaves out reads as zero. The class does no arithmetic, so the per* values are whatever the
 * setters received and are never checked against the totals.
 */
package rs.webrest.com.getset;

/**
 * Share holding pattern of a company: totals and percentages by holder group
 * (JsonReader.fetchShareHold).
 */
public class GetSetShareHolding {

	private double totForeign = 0.00;
	private double totInst = 0.00;
	private double totGvtHold = 0.00;
	private double totCorpHold = 0.00;
	private double totPromoter = 0.00;
	private double totPubOth = 0.00;
	/**
	 * total is set on its own and is not the sum of the six group totals, so a caller that needs
	 * the two to agree must set both from the same source.
	 */
	private double total = 0.00;
	/**
	 * The per* fields are not derived from the tot* fields: setTotForeign(25) with total 100
	 * leaves perForeign at 0.00 until setPerForeign(25) is called.
	 */
	private double perForeign = 0.00;
	private double perInst = 0.00;
	private double perGvtHold = 0.00;
	private double perCorpHold = 0.00;
	private double perPromoter = 0.00;
	private double perPubOth = 0.00;

	public double getTotForeign() {
		return totForeign;
	}

	public void setTotForeign(double totForeign) {
		this.totForeign = totForeign;
	}

	public double getTotInst() {
		return totInst;
	}

	public void setTotInst(double totInst) {
		this.totInst = totInst;
	}

	public double getTotGvtHold() {
		return totGvtHold;
	}

	public void setTotGvtHold(double totGvtHold) {
		this.totGvtHold = totGvtHold;
	}

	public double getTotCorpHold() {
		return totCorpHold;
	}

	public void setTotCorpHold(double totCorpHold) {
		this.totCorpHold = totCorpHold;
	}

	public double getTotPromoter() {
		return totPromoter;
	}

	public void setTotPromoter(double totPromoter) {
		this.totPromoter = totPromoter;
	}

	public double getTotPubOth() {
		return totPubOth;
	}

	public void setTotPubOth(double totPubOth) {
		this.totPubOth = totPubOth;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getPerForeign() {
		return perForeign;
	}

	public void setPerForeign(double perForeign) {
		this.perForeign = perForeign;
	}

	public double getPerInst() {
		return perInst;
	}

	public void setPerInst(double perInst) {
		this.perInst = perInst;
	}

	public double getPerGvtHold() {
		return perGvtHold;
	}

	public void setPerGvtHold(double perGvtHold) {
		this.perGvtHold = perGvtHold;
	}

	public double getPerCorpHold() {
		return perCorpHold;
	}

	public void setPerCorpHold(double perCorpHold) {
		this.perCorpHold = perCorpHold;
	}

	public double getPerPromoter() {
		return perPromoter;
	}

	public void setPerPromoter(double perPromoter) {
		this.perPromoter = perPromoter;
	}

	public double getPerPubOth() {
		return perPubOth;
	}

	public void setPerPubOth(double perPubOth) {
		this.perPubOth = perPubOth;
	}
}
