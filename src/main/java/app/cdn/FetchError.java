/*
 * One reported download failure (exception, HTTP status and URL) waiting in CdnFailover's queue.
 */
package app.cdn;

import java.io.IOException;

public class FetchError {
    public IOException exception;
    public int code;
    public String detail;

    public FetchError(IOException e, int retCode, String url) {
        exception = e;
        code = retCode;
        detail = url;
    }
}
