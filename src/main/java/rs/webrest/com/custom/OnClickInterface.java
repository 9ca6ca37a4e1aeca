/*
 * Callback that receives a clicked column position and an isOrder flag.
 */
package rs.webrest.com.custom;

public interface OnClickInterface {
    void onColClick(int pos, boolean isOrder);
}
