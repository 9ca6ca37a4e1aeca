/*
 * Holds seven int counts, one each for r1 to r3, the pivot and s1 to s3, each with a plain getter
 * and setter.
 */
package rs.webrest.com.getset;

/**
 * How many scrips sit at each resistance/support level (JsonReader.fetchRnsCount).
 */
public class GetSetRnsCount {

	/**
	 * Every count starts at 0, and the setters accept any int, negatives included.
	 */
	private int r1Count = 0;
	private int r2Count = 0;
	private int r3Count = 0;
	/**
	 * No total is kept, so a sum across levels must be added up by the caller from all seven
	 * counts.
	 */
	private int pivotCount = 0;
	private int s1Count = 0;
	private int s2Count = 0;
	private int s3Count = 0;

	public int getR1Count() {
		return r1Count;
	}

	public void setR1Count(int r1Count) {
		this.r1Count = r1Count;
	}

	public int getR2Count() {
		return r2Count;
	}

	public void setR2Count(int r2Count) {
		this.r2Count = r2Count;
	}

	public int getR3Count() {
		return r3Count;
	}

	public void setR3Count(int r3Count) {
		this.r3Count = r3Count;
	}

	public int getPivotCount() {
		return pivotCount;
	}

	public void setPivotCount(int pivotCount) {
		this.pivotCount = pivotCount;
	}

	public int getS1Count() {
		return s1Count;
	}

	public void setS1Count(int s1Count) {
		this.s1Count = s1Count;
	}

	public int getS2Count() {
		return s2Count;
	}

	public void setS2Count(int s2Count) {
		this.s2Count = s2Count;
	}

	public int getS3Count() {
		return s3Count;
	}

	public void setS3Count(int s3Count) {
		this.s3Count = s3Count;
	}
}
