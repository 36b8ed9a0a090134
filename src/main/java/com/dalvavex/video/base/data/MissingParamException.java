/*
 * Thrown by ApiUrlBuilder when a required query parameter has no value. The message names the
 * parameter and the endpoint, which are also kept in fields with setters.
 */
package com.dalvavex.video.base.data;

public class MissingParamException extends Exception {
    private String paramName;
    private String owner;
    private final static String MESSAGE_FORMAT = "Missing Required Parameter %s for %s";

    /**
     * serial version id
     */
    private static final long serialVersionUID = 4021079757276906723L;

    /**
     * Example: param "id" and owner "Search" give the message "Missing Required Parameter id for
     * Search".
     */
    public MissingParamException(String param, String owner) {
        super(String.format(MESSAGE_FORMAT, param, owner));
        paramName = param;
        this.owner = owner;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

}
