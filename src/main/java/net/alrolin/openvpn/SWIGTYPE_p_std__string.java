/*
 * Wraps one long handle that is fixed at construction. getCPtr unwraps it and maps a null wrapper
 * to 0, so a missing object passes as a zero handle.
 */
package net.alrolin.openvpn;

public class SWIGTYPE_p_std__string
{

    private final transient long swigCPtr;

    public SWIGTYPE_p_std__string()
    {
        swigCPtr = 0L;
    }

    public SWIGTYPE_p_std__string(long l, boolean flag)
    {
        swigCPtr = l;
    }

    public static long getCPtr(SWIGTYPE_p_std__string swigtype_p_std__string)
    {
        long l;
        if(swigtype_p_std__string == null)
            l = 0L;
        else
            l = swigtype_p_std__string.swigCPtr;
        return l;
    }
}
