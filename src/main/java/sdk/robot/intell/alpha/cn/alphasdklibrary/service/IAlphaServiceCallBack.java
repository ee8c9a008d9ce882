/*
 * Receives one operation's result text or its failure message.
 */
package sdk.robot.intell.alpha.cn.alphasdklibrary.service;

public interface IAlphaServiceCallBack {
    void  onSuccess(String msg);
    void  onFailed(String msg);
}
