/*
 * Checked exception that carries only an integer error code, with no message or cause.
 */
package it.velreto.icolib;

public class ErrorCodeException extends Exception{
    public int code;

    public ErrorCodeException(int errorCode){
        super();
        code = errorCode;
    }
}
