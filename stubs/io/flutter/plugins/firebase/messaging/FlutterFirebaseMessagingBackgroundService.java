// Stand-in for FlutterFire's background messaging service: its executor keeps each message and releases its latch.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class FlutterFirebaseMessagingBackgroundService {
    public static final Executor flutterBackgroundExecutor = new Executor();

    /** Keeps the messages it would hand to Dart. */
    public static final class Executor {
        public final List<Intent> messages = new CopyOnWriteArrayList<>();

        public void executeDartCallbackInBackgroundIsolate(Intent intent, CountDownLatch latch) {
            messages.add(intent);
            // Released at once, while FlutterFire releases the latch only after the Dart handler
            // has replied.
            latch.countDown();
        }
    }
}
