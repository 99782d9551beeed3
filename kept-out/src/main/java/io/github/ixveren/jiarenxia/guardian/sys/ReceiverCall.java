/*
 * Packs a broadcast's context, event and pending result with a kind code, and when a() is called
 * forwards them to one receiver's static handler and returns that handler's result.
 */
package io.github.ixveren.jiarenxia.guardian.sys;

import android.content.BroadcastReceiver;
import android.content.Context;

import io.github.ixveren.jiarenxia.guardian.core.Event;

public final class ReceiverCall implements n5.a_2 {
    /**
     * Picks the handler in a(): 0 goes to the alarm handler, 1 to boot, 2 to notification action,
     * and every other value, negatives included, to the phone-state handler.
     */
    public final int kind;
    public final Context context;
    public final Event event;
    public final BroadcastReceiver.PendingResult pendingResult;

    public ReceiverCall(Context context, Event event, BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.kind = kind;
        this.context = context;
        this.event = event;
        this.pendingResult = pendingResult;
    }

    /**
     * Each case copies the three fields into locals and passes them on unchanged, in the same
     * order, to its handler.
     */
    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                Context context = this.context;
                Event event = this.event;
                BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
                return AlarmReceiver.handleAlarmAsync(context, event, pendingResult);
            case 1:
                Context context2 = this.context;
                Event event2 = this.event;
                BroadcastReceiver.PendingResult pendingResult2 = this.pendingResult;
                return BootReceiver.runBootHandler(context2, event2, pendingResult2);
            case 2:
                Context context3 = this.context;
                Event event3 = this.event;
                BroadcastReceiver.PendingResult pendingResult3 = this.pendingResult;
                return NotificationActionReceiver.runActionHandler(context3, event3, pendingResult3);
            // Catch-all branch: a kind of 3, 99 or -1 all land here, so no kind value makes a()
            // throw.
            default:
                Context context4 = this.context;
                Event event4 = this.event;
                BroadcastReceiver.PendingResult pendingResult4 = this.pendingResult;
                return PhoneStateReceiver.handleReceiveResult(context4, event4, pendingResult4);
        }
    }
}
