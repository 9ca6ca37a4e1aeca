package rs.webrest.com.getset;

import java.io.Serializable;

/**
 * One sector/index of the master list (JsonReader.fetchSectorIndexMaster from MstData:
 * IndexSecId, Name, Type I/S/C, ExchId). Serializable: AppVar keeps a list of them.
 */
public class GetSetSectorIndexMaster implements Serializable {

	private static final long serialVersionUID = 1L;

	private int indexSecId = 0;
	private String name = "";
	private String type = "";
	private String exch = "";

	public int getIndexSecId() {
		return indexSecId;
	}

	public void setIndexSecId(int indexSecId) {
		this.indexSecId = indexSecId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}
}
