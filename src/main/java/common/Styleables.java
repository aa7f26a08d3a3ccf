package common;

import com.zenrefen.tomatotimetracker.R;

/** 设置行控件的自定义属性 */
public class Styleables {
    /** 0 图标，1 分割线，2 名称，3 状态 */
    public static final int[] settingItemLayout = R.styleable.SettingItemLayout;
    /** 0 分割线，1 名称，2 说明，3 是否显示开关 */
    public static final int[] settingItemInnerLayout = R.styleable.SettingItemInnerLayout;
}
