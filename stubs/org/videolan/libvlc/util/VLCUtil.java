/*
 * Stand-in for libVLC: facts about the machine, read from the JVM and /proc/cpuinfo.
 */
package org.videolan.libvlc.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class VLCUtil {
    private static MachineSpecs machineSpecs;

    public static synchronized MachineSpecs getMachineSpecs() {
        if (machineSpecs == null)
            machineSpecs = readMachineSpecs();
        return machineSpecs;
    }

    private static MachineSpecs readMachineSpecs() {
        MachineSpecs specs = new MachineSpecs();
        // Architecture flags come from the JVM's os.arch property here, while libVLC reads the
        // Android ABI.
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        specs.hasArmV7 = arch.startsWith("armv7") || arch.equals("aarch64") || arch.startsWith("arm64");
        specs.hasArmV6 = specs.hasArmV7 || arch.startsWith("armv6");
        specs.hasMips = arch.startsWith("mips");
        specs.processors = Runtime.getRuntime().availableProcessors();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                try {
                    if (key.equals("cpu mhz") && specs.frequency == 0)
                        specs.frequency = Float.parseFloat(value);
                    else if (key.equals("bogomips") && specs.bogoMIPS == 0)
                        specs.bogoMIPS = Float.parseFloat(value);
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException ignored) {
            // No cpuinfo: frequency and bogoMIPS stay 0.
        }
        return specs;
    }

    /**
     * libVLC's MachineSpecs also has fields such as hasNeon, hasX86 and is64bits, which this stub
     * omits.
     */
    public static class MachineSpecs {
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasMips;
        public float bogoMIPS;
        public float frequency;
        public int processors;
    }
}
