package rs.webrest.com.getset;

/**
 * A research category with the number of calls in it (FragResearchCallsNew,
 * ILBA_ResearchMain).
 */
public class GetSetCount {

	private int count = 0;
	private String name = "";

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
