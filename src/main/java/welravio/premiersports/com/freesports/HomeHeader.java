/*
 * Holds a single header string that callers set.
 */
package welravio.premiersports.com.freesports;

public class HomeHeader {
    private String header;

    public void setHeader(String header) {
        this.header = header;
    }
}
