/*
 * Stand-in (see MemoryDatabase): ObjectBox's native library is not loaded; MemoryDatabase answers
 * its calls.
 */
package standin.objectbox;

import io.objectbox.internal.NativeLibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibraryLoader.class)
public class ShadowNativeLibraryLoader {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void ensureLoaded() {
    }
}
