package settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** 代码里设置开关状态时暂时挂上，不通知任何人 */
public final class NoOpCheckedListener implements Function1<Boolean, Unit> {
    @Override
    public Unit invoke(Boolean checked) {
        return Unit.INSTANCE;
    }
}
