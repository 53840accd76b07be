// Stand-in for the QQ SDK's file tracer used by com.tencent.open.a.f (the SDK is not served):
// appends each line to a file in the configured folder.
package com.tencent.open.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class a {
    private final b config;

    public a(b config) {
        this.config = config;
    }

    public void b(int level, Thread thread, long time, String tag, String msg, Throwable throwable) {
        if (config.directory == null || !(config.directory.isDirectory() || config.directory.mkdirs())) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(config.directory, "openSDK" + config.fileSuffix), true)) {
            writer.write(time + " " + level + " " + thread.getName() + " " + tag + " " + msg
                    + (throwable == null ? "" : " " + throwable) + "\n");
        } catch (IOException ignored) {
        }
    }
}
