/*
 * Checks that MessageCenter delivers sent messages to listeners registered under that name, leaves
 * other names unheard, fires sendDelayed after its delay on the main looper's clock, and stops
 * delivering once the listener is unregistered.
 */
package com.lanrero.framework.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanrero.framework.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCenterTest {

    @Test
    public void registeredListenersGetSentAndDelayedMessagesUntilUnregistered() {
        AppContext.init(RuntimeEnvironment.getApplication());
        MessageCenter center = MessageCenter.getInstance();
        List<String> got = new ArrayList<>();
        // The listener records the name and the "k" value, or nothing after the colon when data is
        // null, so each delivery leaves a string that can be compared.
        MessageCenter.MessageListener listener = (name, data) ->
                got.add(name + ":" + (data == null ? "" : data.get("k")));
        center.register("msg_a", listener);
        center.register("msg_b", listener);

        center.send("msg_a", new MessageBundle().put("k", "v"));
        center.send("msg_other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("msg_a:v"), got);

        center.sendDelayed("msg_b", null, 1000);
        // 500 ms into the 1000 ms delay nothing new has arrived; after 600 ms more (1100 in all)
        // msg_b has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, got.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of("msg_a:v", "msg_b:"), got);

        // A single unregister call drops the listener from both names, as the later msg_a send
        // adds nothing.
        center.unregister(listener);
        center.send("msg_a");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
    }
}
