// Stand-in for androidx.core's Pair under the name MainActivity uses; hands on to it.
package util;

import androidx.core.util.Pair;

public final class ValuePair extends Pair {
    public ValuePair(Object first, Object second) {
        super(first, second);
    }
}
