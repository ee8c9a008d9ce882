package sdk.robot.intell.alpha.cn.alphasdklibrary.config;

/**
 * Holds configuration values for the speech SDK; each field is implicitly public, static and
 * final.
 */
public interface Constant {


    /**
     * 讯飞语音SDK
     */
    String iflytek = "YOUR_IFLYTEK_APPID";
}
