package settings;

/** 设置页的 fragment 实现它时，返回键交给 fragment 处理 */
public interface BackPressHandler {
    void handleBack();
}
