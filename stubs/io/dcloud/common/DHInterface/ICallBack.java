/* Stand-in for the DCloud UniMP SDK; the mini-program runtime is a host and is not rebuilt. */
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object args);
}
