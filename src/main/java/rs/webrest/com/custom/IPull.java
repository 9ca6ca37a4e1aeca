package rs.webrest.com.custom;

import java.util.HashMap;

import org.json.JSONArray;

import rs.webrest.com.getset.GetSetTL;

/**
 * The polling screens (PullFragment, PullActivity, PullAbstract): createRequest builds the
 * requests of one round, and each answered round is handed back on the UI thread, first as the
 * raw rows, then as the touchlines keyed like the screen's rows.
 */
public interface IPull {

    void createRequest();

    void refreshData(JSONArray jArray);

    void refreshData(HashMap<String, GetSetTL> totalMap);
}
