/* Debug trace: prints the time and free memory to the host console. */
package unnamed;

import multime.MultiME;

public final class Trace {
    public static void log() {
        MultiME.out.println("trace " + System.currentTimeMillis() + " free " + Runtime.getRuntime().freeMemory());
    }
}
