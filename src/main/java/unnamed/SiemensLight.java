/*
 * Backlight through the Siemens API. The phone's classes are a device that is not here, so this
 * switches nothing; the caller only reaches it after finding com.siemens.mp.game.Light.
 */
package unnamed;

public final class SiemensLight {
    public static void turnOn() {
    }

    public static void turnOff() {
    }
}
