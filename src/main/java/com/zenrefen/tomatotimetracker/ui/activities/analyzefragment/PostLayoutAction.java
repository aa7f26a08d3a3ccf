/*
 * A Kotlin Function0 callback that selects one fixed tab on a TabIndicator without animation when
 * invoked, returning null for the Unit result.
 */
package com.zenrefen.tomatotimetracker.ui.activities.analyzefragment;

import kotlin.jvm.functions.Function0;

public final class PostLayoutAction implements Function0 {
    public final TabIndicator tabIndicator;
    public final int index;

    public PostLayoutAction(TabIndicator tabIndicator, int index) {
        this.tabIndicator = tabIndicator;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        this.tabIndicator.selectTab(this.index, false);
        return null;
    }
}
