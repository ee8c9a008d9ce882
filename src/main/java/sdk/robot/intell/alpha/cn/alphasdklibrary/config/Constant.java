package sdk.robot.intell.alpha.cn.alphasdklibrary.config;

/**
 * Holds configuration values for the speech SDK and the info server; each field is implicitly
 * public, static and final.
 */
public interface Constant {


    /**
     * 讯飞语音SDK
     */
    String iflytek = "YOUR_IFLYTEK_APPID";

    /**
     * 机器人信息服务器地址，可由系统属性 alpha.server 覆盖
     */
    String server = "http://127.0.0.1:8080/";

    /**
     * 获取机器人信息的路径
     */
    String robotInfo = "robot/info";

    /**
     * 获取身体参数的路径
     */
    String robotBody = "robot/body";
}
