/*
 * Picks the Random that Kotlin's standard library uses by default, based on the Android SDK level.
 * The level is read once, by reflection, into a static field of the nested holder class the first
 * time that class is used. If it cannot be read, it is treated as unknown.
 */
package app.compat;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import java.lang.reflect.Field;

public class VersionGate extends JDK7PlatformImplementations {

    private boolean isSdkAtLeast(int level) {
        Integer sdkInt = SdkInfo.sdkInt;
        // A null level passes every check, so an unknown SDK takes the newer path.
        return sdkInt == null || sdkInt >= level;
    }

    @Override
    public Random defaultPlatformRandom() {
        // At level 34 or above, or when the level is unknown, a PlatformThreadLocalRandom is used;
        // otherwise the base class chooses.
        if (isSdkAtLeast(34)) {
            return new PlatformThreadLocalRandom();
        }
        return super.defaultPlatformRandom();
    }

    private static final class SdkInfo {
        public static final SdkInfo INSTANCE = new SdkInfo();
        // null when the SDK version cannot be read
        public static final Integer sdkInt = getSdkInt();

        private static Integer getSdkInt() {
            Integer result = null;
            try {
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Field sdkIntField = versionClass.getField("SDK_INT");
                Object value = sdkIntField.get(null);
                if (value instanceof Integer) {
                    result = (Integer) value;
                }
            } catch (Throwable ignored) {
                result = null;
            }
            // Zero or negative readings are also reported as unknown (null).
            return (result != null && result > 0) ? result : null;
        }
    }

}
