package rs.webrest.com.getset;

/**
 * One sort key of a list row with the row's original position: SortArrayList orders these by
 * name (mode 0), dValue (mode 1) or lValue (mode 2), and callers rebuild their list from the
 * indexes in the new order.
 */
public class GetSetSort {

	private String name = "";
	private double dValue = 0.00;
	private long lValue = 0;
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getdValue() {
		return dValue;
	}

	public void setdValue(double dValue) {
		this.dValue = dValue;
	}

	public long getlValue() {
		return lValue;
	}

	public void setlValue(long lValue) {
		this.lValue = lValue;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
