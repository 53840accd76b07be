// Stand-in for the QQ SDK's log file settings used by com.tencent.open.a.f (the SDK is not served).
package com.tencent.open.a;

import java.io.File;

public class b {
    final File directory;
    final String fileSuffix;

    public b(File directory, int blockSize, String name, int keepPeriod, String fileSuffix,
             int bufferSize, int blockCount, String threadName, long interval) {
        this.directory = directory;
        this.fileSuffix = fileSuffix;
    }
}
