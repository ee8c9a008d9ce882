/*
 * Declares the robot operations apps call: server queries, speech, and head, body and LED moves.
 * Most report through a callback, the ByStep methods return false once a limit is reached, and the
 * resets and ledControl report nothing.
 */
package sdk.robot.intell.alpha.cn.alphasdklibrary.service;

public interface IAlphaService{
    void getRobotInfo(IAlphaServiceCallBack callBack);
    void getBobyInfo(IAlphaServiceCallBack callBack);
    void textSpeak(String str,IAlphaServiceCallBack callBack);
    void headUp(IAlphaServiceCallBack callBack);
    void headDown(IAlphaServiceCallBack callBack);
    void headNod(IAlphaServiceCallBack callBack);
    void headReset();
    boolean headUpByStep();
    boolean headDownByStep();
    void bodyLeft(IAlphaServiceCallBack callBack);
    void bodyRight(IAlphaServiceCallBack callBack);
    void bodyShake(IAlphaServiceCallBack callBack);
    boolean bodyLeftByStep();
    boolean bodyRightByStep();
    void bodyReset();
    void ledControl(int type);

}
