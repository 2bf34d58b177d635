/*
 * Immutable wrapper around one error code: the constructor sets it once, and there is no setter.
 */
package com.quadavia.im.bean;

public class WXPayResult
{
    private int errCode;
    
    public WXPayResult(int errCode)
    {
        this.errCode = errCode;
    }
    
    public int getErrCode()
    {
        return this.errCode;
    }
}
