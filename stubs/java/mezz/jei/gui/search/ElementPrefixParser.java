// Stand-in for JEI's ElementPrefixParser: the search prefixes ('@' mod name, '#' tooltip, '&' resource id) and
// how a search token is split into its prefix and text.
package mezz.jei.gui.search;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import mezz.jei.common.search.PrefixInfo;
import mezz.jei.common.search.PrefixInfo.SearchMode;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;

public class ElementPrefixParser {
    private final PrefixInfo<IListElementInfo<?>, IListElement<?>> noPrefix =
            new PrefixInfo<>('\0', SearchMode.ENABLED, IListElementInfo::getNames);
    private final Map<Character, PrefixInfo<IListElementInfo<?>, IListElement<?>>> prefixes = new LinkedHashMap<>();

    public record TokenInfo(String token, PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo) {
    }

    public ElementPrefixParser() {
        prefixes.put('@', new PrefixInfo<>('@', SearchMode.REQUIRE_PREFIX, IListElementInfo::getModNames));
        prefixes.put('#', new PrefixInfo<>('#', SearchMode.ENABLED, IListElementInfo::getTooltipStrings));
        prefixes.put('&', new PrefixInfo<>('&', SearchMode.DISABLED, IListElementInfo::getResourceLocations));
    }

    public PrefixInfo<IListElementInfo<?>, IListElement<?>> getNoPrefix() {
        return noPrefix;
    }

    public Collection<PrefixInfo<IListElementInfo<?>, IListElement<?>>> allPrefixInfos() {
        return prefixes.values();
    }

    /** The token's prefix and its text after it, lower case; empty when there is no text. */
    public Optional<TokenInfo> parseToken(String token) {
        String text = token.toLowerCase(Locale.ROOT);
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefix = text.isEmpty() ? null : prefixes.get(text.charAt(0));
        if (prefix != null) text = text.substring(1);
        return text.isEmpty() ? Optional.empty() : Optional.of(new TokenInfo(text, prefix == null ? noPrefix : prefix));
    }
}
