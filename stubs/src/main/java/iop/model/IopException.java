/*
 * Stand-in for the Inspur IOP open-platform SDK (iop.*), written from its callers in this project;
 * it talks to the stand-in server in stubs/.
 */
package iop.model;

/** A failed IOP call: missing configuration, transport failure or an HTTP error from the platform. */
public class IopException extends Exception {

    private static final long serialVersionUID = 1L;

    public IopException(String message) {
        super(message);
    }

    public IopException(String message, Throwable cause) {
        super(message, cause);
    }
}
