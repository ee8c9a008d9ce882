package sdk.robot.intell.alpha.cn.alphasdkbase.service;

/**
 * Passed to the motion methods in AlphaBaseService; onSuccess is called once the move has written
 * its reset frame.
 */
public interface IAlphaBaseCallBack {
    void onSuccess();
    void onFailed(String errorMessage);
}
