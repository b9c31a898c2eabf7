// Stand-in for JEI's PrefixInfo: one search prefix, its mode and the strings it searches in an element.
package mezz.jei.common.search;

import java.util.Collection;
import java.util.function.Function;

public class PrefixInfo<T, U> {
    public enum SearchMode {
        ENABLED, REQUIRE_PREFIX, DISABLED
    }

    private final char prefix;
    private final SearchMode mode;
    private final Function<T, Collection<String>> strings;

    public PrefixInfo(char prefix, SearchMode mode, Function<T, Collection<String>> strings) {
        this.prefix = prefix;
        this.mode = mode;
        this.strings = strings;
    }

    public SearchMode getMode() {
        return mode;
    }

    public Collection<String> getStrings(T element) {
        return strings.apply(element);
    }

    @Override
    public String toString() {
        return "PrefixInfo{" + (prefix == 0 ? "none" : String.valueOf(prefix)) + ", " + mode + "}";
    }
}
