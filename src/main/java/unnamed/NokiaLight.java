/*
 * Backlight through the Nokia API. The phone's classes are a device that is not here, so this
 * switches nothing; the caller only reaches it after finding com.nokia.mid.ui.DeviceControl.
 */
package unnamed;

public final class NokiaLight {
    public static void turnOn() {
    }

    public static void turnOff() {
    }
}
