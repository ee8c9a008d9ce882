package sdk.robot.intell.alpha.cn.alphasdkbase.service;

/**
 * Robot base control: head and body servos, LEDs and servo power. Angles are in degrees.
 */
public interface IAlphaBaseService {
    String getSerial_NO();

    /**
     * 头向上转
     *
     * @param callBack
     */
    void headUp(IAlphaBaseCallBack callBack);

    /**
     * 头向下转
     *
     * @param callBack
     */
    void headDown(IAlphaBaseCallBack callBack);

    /**
     * 点头
     *
     * @param callBack
     */
    void headNod(IAlphaBaseCallBack callBack);

    /**
     * 自定义angle角度
     *
     * @param angle
     */
    void headTurn(short angle);

    /**
     * 头部复位
     */
    void headReset();

    /**
     * 身体向左转
     *
     * @param callBack
     */
    void bodyLeft(IAlphaBaseCallBack callBack);

    /**
     * 身体向右转
     *
     * @param callBack
     */
    void bodyRight(IAlphaBaseCallBack callBack);

    /**
     * 身体左右摇动
     *
     * @param callBack
     */
    void bodyShake(IAlphaBaseCallBack callBack);

    /**
     * @param angle 身体左右转动范围为0-180 Middle位90
     */
    void bodyTurn(short angle);

    /**
     * 身体复位
     */
    void bodyReset();

    /**
     * 通过查询角度知道舵机是否在转动
     *
     * @param engtype
     * @return
     */
    short getEngAngle(int engtype);

    /**
     * 通过这条命令关闭舵机
     */
    void engShutDown();

    /**
     * commandType is one of the MessageUtils LEDTYPE_ constants; any other value sends command 0,
     * the same as LEDTYPE_OFF.
     */
    void ledControl(int commandType);
}
