/*
 * Reads machine facts from Linux's /proc files. getTotalMemory scans /proc/meminfo line by line
 * until it finds MemTotal.
 */
package com.opera.common.system;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about the machine that the engine asks for.
 */
public final class SystemInfo {
    /** Total memory in bytes, from the MemTotal line of /proc/meminfo; 0 when it cannot be read. */
    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        // The value is in kB, so every non-digit is stripped and the number is
                        // multiplied by 1024: "MemTotal:  2048000 kB" gives 2048000 * 1024 =
                        // 2097152000 bytes.
                        return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                    }
                }
            } finally {
                // Closing in finally releases the reader on the early return as well.
                reader.close();
            }
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }
        return 0;
    }
}
