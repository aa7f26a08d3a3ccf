package app.stats.chart;

import b.o.p;
import b.o.u;

public class NotificationsViewModel extends u {

    public p<String> text;

    public NotificationsViewModel() {
        text = new p<>();

        text.b("This is notifications fragment");
    }
}
