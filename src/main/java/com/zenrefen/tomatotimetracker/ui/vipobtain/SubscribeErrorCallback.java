/*
 * Receives subscription-query errors and drops them; the Throwable's string is computed and
 * discarded.
 */
package com.zenrefen.tomatotimetracker.ui.vipobtain;

import io.reactivex.functions.Consumer;

public final class SubscribeErrorCallback implements Consumer<Throwable> {
    @Override
    public void accept(Throwable t) { t.toString(); }
}
