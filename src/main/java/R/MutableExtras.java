/*
 * Holds ViewModel extras that can change after construction: each constructor copies another
 * extras object's map into this one, and put adds or replaces one entry by key.
 */
package R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * [MutableExtras] is a mutable version of [ViewModelExtras].
 */
public final class MutableExtras extends ViewModelExtras {
    public MutableExtras() {
        this(null, 1, null);
    }

    public MutableExtras(ViewModelExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        asMap().putAll(initialExtras.asMap());
    }

    public MutableExtras(ViewModelExtras viewModelExtras, int i, DefaultConstructorMarker marker) {
        // Bit 1 of i picks the default: the no-argument constructor passes 1, so copying starts
        // from Defaults.Empty.
        this((i & 1) != 0 ? ViewModelExtras.Defaults.Empty : viewModelExtras);
    }

    public final void put(ViewModelExtras.Key key, Object obj) {
        Intrinsics.checkNotNullParameter(key, "key");
        asMap().put(key, obj);
    }
}
