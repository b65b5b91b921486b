// Stand-in for the MBridge SDK's campaign notice reporter (the SDK is not served by Maven Central).
package com.mbridge.msdk.videocommon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    /** The notice keys passed so far, for the host to read. */
    public static final List<String> a = new CopyOnWriteArrayList<>();

    public static void b(String key) {
        a.add(key);
    }
}
