/*
 * Abstract contract for API responses: subclasses hold and expose a numeric status and a message
 * text.
 */
package com.elsadex.instaxbod.api.responsemodel;

public abstract class ResponseModel {

    public abstract int getStatus();

    public abstract void setStatus(int status);

    public abstract String getMessage();

    public abstract void setMessage(String msg);
}
