/*
 * Request header whose fields are all public, with getters and setters added only for UserId and
 * UserType.
 */
package rs.webrest.com.getset.signalr;

public class RequestHeader {
    /**
     * UserId and UserType start null, unlike the others, which have defaults such as Source "M".
     */
    public String UserId;
    public String UserType;
    public int Count = 0;
    public String Data = "";
    public boolean DoCompress = false;
    public int RequestCode = 0;
    public String Reserved = "";
    public String Source = "M";

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String value) {
        this.UserId = value;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String value) {
        this.UserType = value;
    }
}
