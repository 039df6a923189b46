/*
 * Callback through which an implementer receives a local session id.
 */
package welravio.premiersports.com.freesports;

public interface LoginListener {
    void setLocalSessionId(String sessionIdLocal);
}
