package sdk.robot.intell.alpha.cn.alphasdkbase.service;

/**
 * Passed to the motion methods in AlphaBaseService but never invoked there.
 */
public interface IAlphaBaseCallBack {
    void onSuccess();
    void onFailed(String errorMessage);
}
