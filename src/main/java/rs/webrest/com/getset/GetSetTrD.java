/*
 * Holds the client's trading setup as two string lists and three text fields. The lists start as
 * null, and the setters store the given list itself, so a caller that changes the list afterwards
 * changes what getSegList or getEcnList return.
 */
package rs.webrest.com.getset;

import java.util.ArrayList;

/**
 * Trading account details of the client profile (JsonReader.fetchTradeD, FragMyProfile):
 * the segments and the exchanges enabled. Text fields start empty.
 */
public class GetSetTrD {

	/**
	 * Code that iterates segList or ecnList must check for null first, since no instance creates
	 * them.
	 */
	private ArrayList<String> segList;
	private ArrayList<String> ecnList;
	private String branch = "";
	private String clientType = "";
	private String subBroker = "";

	public ArrayList<String> getSegList() {
		return segList;
	}

	public void setSegList(ArrayList<String> segList) {
		this.segList = segList;
	}

	public ArrayList<String> getEcnList() {
		return ecnList;
	}

	public void setEcnList(ArrayList<String> ecnList) {
		this.ecnList = ecnList;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getSubBroker() {
		return subBroker;
	}

	public void setSubBroker(String subBroker) {
		this.subBroker = subBroker;
	}
}
