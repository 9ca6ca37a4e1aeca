/*
 * Holds one message record as plain text fields that Gson fills from JSON, or writes to JSON,
 * using the key given by each @SerializedName, with one getter and setter per field and no logic
 * between them. Because the class is Serializable, an instance can also go through Java object
 * serialization, which checks serialVersionUID. Every value, including dates, ids and the schedule
 * flag, is kept as a String, and nothing here parses or validates it.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetSetGenMsgs implements Serializable {

	/**
	 * Unlike every other field, rMMsgType is public, so code can read or write it directly without
	 * the accessors. Its getter and setter use the lowercase-r names getrMMsgType and
	 * setrMMsgType.
	 */
	@SerializedName("RM_MsgType")
	@Expose
	public String rMMsgType;
	@SerializedName("RM_MSG")
	@Expose
	private String rMMSG;
	@SerializedName("RM_TYPE")
	@Expose
	private String rMTYPE;
	@SerializedName("RM_SM_SCRIP_ID")
	@Expose
	private String rMSMSCRIPID;
	@SerializedName("RM_DATE")
	@Expose
	private String rMDATE;
	@SerializedName("RM_CLIENT_ID")
	@Expose
	private String rMCLIENTID;
	@SerializedName("RM_SENT_BY")
	@Expose
	private String rMSENTBY;
	@SerializedName("RN_MEDIA_TYPE")
	@Expose
	private String rNMEDIATYPE;
	@SerializedName("RNM_SENDERIP")
	@Expose
	private String rNMSENDERIP;
	@SerializedName("RNM_MEDIAFILE")
	@Expose
	private String rNMMEDIAFILE;
	@SerializedName("RNM_ID")
	@Expose
	private String rNMID;
	@SerializedName("RM_EXPIRY_DATE")
	@Expose
	private String rMEXPIRYDATE;
	@SerializedName("RM_USER_TYPE")
	@Expose
	private String rMUSERTYPE;
	@SerializedName("RM_SOURCE_TYPE")
	@Expose
	private String rMSOURCETYPE;
	@SerializedName("RM_WEBURL")
	@Expose
	private String rMWEBURL;

	/**
	 * Is_Scheduled is in mixed case, unlike the upper-case keys above, and Gson matches key names
	 * case-sensitively.
	 */
	@SerializedName("Is_Scheduled")
	@Expose
	private String isScheduled;


	public String getrMMsgType() {
		return rMMsgType;
	}

	public void setrMMsgType(String rMMsgType) {
		this.rMMsgType = rMMsgType;
	}


	public String getRMMSG() {
		return rMMSG;
	}

	public void setRMMSG(String rMMSG) {
		this.rMMSG = rMMSG;
	}

	public String getRMTYPE() {
		return rMTYPE;
	}

	public void setRMTYPE(String rMTYPE) {
		this.rMTYPE = rMTYPE;
	}

	public String getRMSMSCRIPID() {
		return rMSMSCRIPID;
	}

	public void setRMSMSCRIPID(String rMSMSCRIPID) {
		this.rMSMSCRIPID = rMSMSCRIPID;
	}

	public String getRMDATE() {
		return rMDATE;
	}

	public void setRMDATE(String rMDATE) {
		this.rMDATE = rMDATE;
	}

	public String getRMCLIENTID() {
		return rMCLIENTID;
	}

	public void setRMCLIENTID(String rMCLIENTID) {
		this.rMCLIENTID = rMCLIENTID;
	}

	public String getRMSENTBY() {
		return rMSENTBY;
	}

	public void setRMSENTBY(String rMSENTBY) {
		this.rMSENTBY = rMSENTBY;
	}

	public String getRNMSENDERIP() {
		return rNMSENDERIP;
	}

	public void setRNMSENDERIP(String rNMSENDERIP) {
		this.rNMSENDERIP = rNMSENDERIP;
	}

	public String getRNMMEDIAFILE() {
		return rNMMEDIAFILE;
	}

	public void setRNMMEDIAFILE(String rNMMEDIAFILE) {
		this.rNMMEDIAFILE = rNMMEDIAFILE;
	}


	public String getRNMID() {
		return rNMID;
	}

	public void setRNMID(String rNMID) {
		this.rNMID = rNMID;
	}

	public String getRMEXPIRYDATE() {
		return rMEXPIRYDATE;
	}

	public void setRMEXPIRYDATE(String rMEXPIRYDATE) {
		this.rMEXPIRYDATE = rMEXPIRYDATE;
	}

	public String getRMUSERTYPE() {
		return rMUSERTYPE;
	}

	public void setRMUSERTYPE(String rMUSERTYPE) {
		this.rMUSERTYPE = rMUSERTYPE;
	}

	public String getRMSOURCETYPE() {
		return rMSOURCETYPE;
	}

	public void setRMSOURCETYPE(String rMSOURCETYPE) {
		this.rMSOURCETYPE = rMSOURCETYPE;
	}

	public String getRMWEBURL() {
		return rMWEBURL;
	}

	public void setRMWEBURL(String rMWEBURL) {
		this.rMWEBURL = rMWEBURL;
	}

	public String getRNMEDIATYPE() {
		return rNMEDIATYPE;
	}

	public void setRNMEDIATYPE(String rNMEDIATYPE) {
		this.rNMEDIATYPE = rNMEDIATYPE;
	}

	public String getIsScheduled() {
		return isScheduled;
	}

	public void setIsScheduled(String isScheduled) {
		this.isScheduled = isScheduled;
	}

	/**
	 * A fixed serialVersionUID keeps the stream identity constant across compatible edits.
	 * Changing it makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2080948951424402301L;

}
