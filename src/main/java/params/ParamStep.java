package params;

import io.selvedex.sdk.domain.model.DfnGrowthEventParam;
import io.selvedex.sdk.functional.ParamFilter;
import io.selvedex.sdk.functional.ParamMapper;

import java.util.HashMap;

/**
 * The steps of the full screen view's growth-parameter chains, by call site: 17, 20 and 23 turn
 * the parameter into a map, the others give an empty one.
 */
public final class ParamStep implements ParamMapper, ParamFilter {
    public final int id;

    public ParamStep(int id) {
        this.id = id;
    }

    @Override
    public Object apply(Object value) {
        // Sites 17, 20 and 23 give (id - 17) % 3 == 0. So do 14 and 26. The value must then be a
        // DfnGrowthEventParam, or the cast throws.
        return (id - 17) % 3 == 0 ? ((DfnGrowthEventParam) value).toMap() : new HashMap<String, Object>();
    }

    @Override
    public Object get() {
        // Each call returns a new empty map, so callers may change it.
        return new HashMap<String, Object>();
    }
}
