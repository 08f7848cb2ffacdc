/*
 * Holds one immutable long handle and no other state. The no-argument constructor gives 0, and
 * getCPtr returns the handle, or 0 for a null wrapper.
 */
package net.alrolin.openvpn;

public class SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t
{

    private final transient long swigCPtr;

    public SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t()
    {
        swigCPtr = 0L;
    }

    /**
     * The boolean argument is accepted but not stored; only the long value is kept.
     */
    public SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t(long l, boolean flag)
    {
        swigCPtr = l;
    }

    public static long getCPtr(SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t swigtype_p_std__vectorT_openvpn__ClientAPI__KeyValue_t)
    {
        long l;
        if(swigtype_p_std__vectorT_openvpn__ClientAPI__KeyValue_t == null)
            l = 0L;
        else
            l = swigtype_p_std__vectorT_openvpn__ClientAPI__KeyValue_t.swigCPtr;
        return l;
    }
}
