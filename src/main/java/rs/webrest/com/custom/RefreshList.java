package rs.webrest.com.custom;

/**
 * A screen whose list an adapter can ask to reload, e.g. FragPosition after a position is
 * converted or squared off from a row of ILBA_Position.
 */
public interface RefreshList {

    void refreshList();
}
