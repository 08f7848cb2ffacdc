/*
 * Immutable holder for one long handle, marked transient so Java serialization skips it. getCPtr
 * returns that value, or 0 when given null.
 */
package net.alrolin.openvpn;

public class SWIGTYPE_p_std__vectorT_std__string_t
{

    private final transient long swigCPtr;

    public SWIGTYPE_p_std__vectorT_std__string_t()
    {
        swigCPtr = 0L;
    }

    public SWIGTYPE_p_std__vectorT_std__string_t(long l, boolean flag)
    {
        swigCPtr = l;
    }

    public static long getCPtr(SWIGTYPE_p_std__vectorT_std__string_t swigtype_p_std__vectorT_std__string_t)
    {
        long l;
        if(swigtype_p_std__vectorT_std__string_t == null)
            l = 0L;
        else
            l = swigtype_p_std__vectorT_std__string_t.swigCPtr;
        return l;
    }
}
