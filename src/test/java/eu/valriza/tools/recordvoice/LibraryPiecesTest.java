/*
 * Checks small library classes and two parcelables. Enclosed runs each nested class as its own
 * suite. Plain runs on the bare JVM and covers the fallbacks of ViewModelCreator.create, the
 * extras map, key naming, the Kotlin null checks and the closeable registry. OnAndroid runs under
 * Robolectric, because Parcel and the random source that depends on the SDK need the Android
 * runtime. The parcel tests write a value, rewind to position 0 and read it back through the
 * type's CREATOR.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.*;

import android.os.*;

import androidx.lifecycle.*;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import R.*;
import app.compat.VersionGate;
import app.core.*;
import kotlin.random.jdk8.PlatformThreadLocalRandom;
import parcelable.*;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/** The library pieces of the first commit and the parcelables. */
@RunWith(Enclosed.class)
public class LibraryPiecesTest {

    public static class Plain {
        /**
         * These instances are shared and compared with assertSame, so a test sees exactly which
         * object a call returned.
         */
        static final ViewModel MODEL = new ViewModel() { };
        static final ViewModelExtras.Key KEY = new ViewModelExtras.Key() { };
        /**
         * A second key, distinct from KEY, so the copy's entries can be told apart from the
         * original's.
         */
        static final ViewModelExtras.Key OTHER = new ViewModelExtras.Key() { };
        /**
         * The Kotlin class of ViewModel; the overrides below return MODEL only when they are
         * handed this exact reference.
         */
        final KClass<?> ref = JvmClassMappingKt.getKotlinClass(ViewModel.class);
        final MutableExtras extras = new MutableExtras();
        /**
         * Holds the argument that the last called override received.
         */
        Object seen;

        @Test
        public void createTriesNewestFactoryEntryThenOlderOnes() {
            // c is tried first and receives the KClass and the extras; seen then proves the same
            // extras object was passed through.
            assertSame(MODEL, ViewModelCreator.create(new H_2.c_2() {
                public ViewModel c(KClass<?> c, ViewModelExtras e) { seen = e; return c == ref ? MODEL : null; }
            }, ref, extras));
            assertSame(extras, seen);
            // A factory built against an older library lacks c (and b): AbstractMethodError.
            assertSame(MODEL, ViewModelCreator.create(new H_2.c_2() {
                public ViewModel c(KClass<?> c, ViewModelExtras e) { throw new AbstractMethodError(); }
                // When c throws AbstractMethodError, create falls back to b with the Java class of
                // ref, here ViewModel.class, and the same extras.
                public ViewModel b(Class<?> c, ViewModelExtras e) { seen = c; return e == extras ? MODEL : null; }
            }, ref, extras));
            assertSame(ViewModel.class, seen);
            assertSame(MODEL, ViewModelCreator.create(new H_2.c_2() {
                public ViewModel c(KClass<?> c, ViewModelExtras e) { throw new AbstractMethodError(); }
                public ViewModel b(Class<?> c, ViewModelExtras e) { throw new AbstractMethodError(); }
                // When both c and b throw, a receives only the Java class, and the extras are not
                // passed.
                public ViewModel a(Class<?> c) { return c == ViewModel.class ? MODEL : null; }
            }, ref, extras));
        }

        @Test
        public void mutableExtrasCopiesItsInitialExtras() {
            // The copy starts with KEY→1. Adding OTHER to the copy leaves the original with a
            // single entry, which shows that the constructor copies the map rather than sharing
            // it.
            extras.put(KEY, 1);
            MutableExtras copy = new MutableExtras(extras);
            copy.put(OTHER, 2);
            assertEquals(Map.of(KEY, 1, OTHER, 2), copy.asMap());
            assertEquals(Map.of(KEY, 1), extras.asMap());
            assertTrue(ViewModelExtras.Defaults.Empty.asMap().isEmpty());
        }

        @Test
        public void keyIsTheQualifiedName() {
            // A nested class gets its dotted qualified name, not the binary name that has $
            // between Parcelable and Creator.
            assertEquals("android.os.Parcelable.Creator", ViewModelKt.getKey(JvmClassMappingKt.getKotlinClass(Parcelable.Creator.class)));
        }

        @Test
        public void nullArgumentFailsNamingTheParameter() {
            // Each null reaches a Kotlin parameter check, whose NullPointerException message ends
            // with the parameter's name; <this> is the receiver of the extension function getKey.
            assertNpe("extras", () -> ViewModelCreator.create(new H_2.c_2() { }, ref, null));
            assertNpe("<this>", () -> ViewModelKt.getKey(null));
            assertNpe("initialExtras", () -> new MutableExtras(null));
            assertNpe("key", () -> extras.put(null, 1));
        }

        private static void assertNpe(String name, Runnable call) {
            // The message is passed as the assert text, so it shows up when the suffix does not
            // match.
            NullPointerException e = assertThrows(NullPointerException.class, call::run);
            assertTrue(e.getMessage(), e.getMessage().endsWith("parameter " + name));
        }

        @Test
        public void closeClosesWhatItHoldsOnce() throws Exception {
            CloseableRegistry registry = new CloseableRegistry();
            AtomicInteger count = new AtomicInteger();
            // Each call to close on this object increments count, so the final value counts how
            // many closes reached it.
            AutoCloseable counting = count::incrementAndGet;
            // The registry has no member that adds: its two stores are filled here.
            Field keyed = CloseableRegistry.class.getDeclaredField("keyedCloseables");
            Field plain = CloseableRegistry.class.getDeclaredField("closeables");
            keyed.setAccessible(true);
            plain.setAccessible(true);
            ((Map<String, AutoCloseable>) keyed.get(registry)).put("k", counting);
            ((Set<AutoCloseable>) plain.get(registry)).add(counting::close);
            // Wrapping it as counting::close puts a separate object in the set, so both stores
            // hold an entry. The first close closes each entry once (count 2), and the second
            // close must add nothing.
            registry.close();
            registry.close();
            assertEquals(2, count.get());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {

        @Test
        public void versionGateGivesThreadLocalRandomOnSdk35() {
            // On SDK 35, the level named in the test, the gate returns the thread-local random
            // wrapper.
            assertTrue(new VersionGate().defaultPlatformRandom() instanceof PlatformThreadLocalRandom);
        }

        @Test
        public void pairsReadBackThroughTheirCreators() {
            // The pair is written, rewound and read back, and both its name and its count must
            // survive.
            StringIntPair pair = StringIntPair.CREATOR.createFromParcel(written(new StringIntPair("a", 7)));
            assertEquals("a", pair.getName());
            assertEquals(7, pair.getCount());
            // StringPair has no getters: the read-back pair must write the same bytes.
            Parcel first = written(new StringPair("x", null));
            // Reading moves the parcel's position, but marshall returns all the data whatever the
            // position, so the comparison covers the full written bytes.
            assertArrayEquals(first.marshall(), written(StringPair.CREATOR.createFromParcel(first)).marshall());
        }

        @Test
        public void unknownFieldIsSkipped() {
            // The parcel holds field 1 (name "n"), field 9 (a long) and then field 2 (count 5).
            // The creator must step over field 9 using its size and still read 5.
            StringIntPair pair = StringIntPair.CREATOR.createFromParcel(withUnknown(p -> SafeParcelWriter.writeInt(p, 2, 5)));
            assertEquals("n", pair.getName());
            assertEquals(5, pair.getCount());
            // The same holds for StringPair: its second string comes after the unknown field and
            // must match a pair built directly.
            StringPair sp = StringPair.CREATOR.createFromParcel(withUnknown(p -> SafeParcelWriter.writeString(p, 2, "m", false)));
            assertArrayEquals(written(new StringPair("n", "m")).marshall(), written(sp).marshall());
        }

        private static Parcel withUnknown(Consumer<Parcel> second) {
            Parcel p = Parcel.obtain();
            // beginObjectHeader reserves the header and returns its position. finishObjectHeader
            // later writes in the total size, which the reader uses to find where the object ends.
            int header = SafeParcelWriter.beginObjectHeader(p);
            SafeParcelWriter.writeString(p, 1, "n", false);
            SafeParcelWriter.writeLong(p, 9, 99L);
            second.accept(p);
            SafeParcelWriter.finishObjectHeader(p, header);
            // Rewinding makes createFromParcel start reading at the header.
            p.setDataPosition(0);
            return p;
        }

        private static Parcel written(Parcelable value) {
            Parcel p = Parcel.obtain();
            // Flags 0: written with no special write flags.
            value.writeToParcel(p, 0);
            p.setDataPosition(0);
            return p;
        }
    }
}
