package com.sun.esmc.util;

/**
 *	Exception class for use by the <code>AuthHelper</code> class.
 */
public class AuthHelperException 
    extends Exception {

    /**
     *	No error.
     */
    public static final int E_OK = 0;

    /**
     *	Database access error was encountered.
     */
    public static final int E_DB_ERROR = 1;

    /**
     *	No owning customer was found.
     */
    public static final int E_NO_CUST = 2;

    /**
     *	Specified target does not exist.
     */
    public static final int E_NO_TARGET = 3;

    /**
     *	InstallSunSystem object is not fully defined.
     */
    public static final int E_BAD_SYSDEF = 4;

    /**
     *	The default error.
     */
    public static final int E_UNKNOWN = 5;

    private int reasonCode = E_UNKNOWN;

    /**
     *	Constructs a new <code>AuthHelperException</code>.
     */
    protected AuthHelperException(int reason) {
        reasonCode = reason;
    }

    /**
     *	Returns a human readable exception description.
     */
    public String getMessage()
    {
        switch (reasonCode) {
            case E_OK:
                return "NO ERRORS";
            case E_DB_ERROR:
                return "Database Error";
            case E_NO_CUST:
                return "No Customer Located";
            case E_NO_TARGET:
                return "Specified Target Does Not Exist";
            case E_BAD_SYSDEF:
                return "Incomplete InstallSystem Definition";
            default:
                return "Unknown Error";
        }
    }

    /**
     *	Returns exception reason code.
     */
    public int getReasonCode() {
        return reasonCode;
    }
}
