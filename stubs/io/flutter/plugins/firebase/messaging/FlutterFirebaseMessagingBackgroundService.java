// Stand-in for FlutterFire's background messaging service: D takes each message intent and releases its latch.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class FlutterFirebaseMessagingBackgroundService {
    public static final BackgroundExecutor D = new BackgroundExecutor();

    /** Stand-in for the background isolate's executor: it keeps the messages it is handed. */
    public static final class BackgroundExecutor {
        public final List<Intent> messages = new CopyOnWriteArrayList<>();

        public void a(Intent intent, CountDownLatch latch) {
            messages.add(intent);
            latch.countDown();
        }
    }
}
