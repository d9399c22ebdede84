/*
 * Stand-in for the Inspur IOP open-platform SDK (iop.*), written from its callers in this project;
 * it talks to the stand-in server in stubs/.
 */
package iop.model;

/** One request parameter (name, value) of an IOP service call. */
public class PostParameter {

    private final String name;
    private final String value;

    public PostParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public PostParameter(String name, int value) {
        this(name, String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
