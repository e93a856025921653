package jallador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import api.ApiElement;
import api.ClassApi;
import api.FunctionApi;
import api.Metadata;
import api.PropertyApi;
import api.TypeAliasApi;
import api.UnderlyingType;
import kinds.SkippedElement;

import org.junit.Test;

/**
 * The API merger on an old and a new API listing: skipped elements first, classes kept, removed
 * and deprecated the way the mergers say.
 */
public class JallaDorMergerTest {

    private static ClassApi cls(String name, String label, Integer version) {
        return new ClassApi(name, label, new Metadata(version, null, null, null, null), null);
    }

    private static FunctionApi skippedFun(String name, String since, Integer removedIn, Integer deprecatedSince) {
        return new FunctionApi(name, since, removedIn, new Metadata(null, null, null, null, deprecatedSince),
                SkippedElement.INSTANCE);
    }

    private static List<ApiElement> merge(List<ApiElement> oldApi, List<ApiElement> newApi, boolean applySkipped) {
        return new JallaDorMerger().merge(oldApi, newApi, applySkipped);
    }

    @Test
    public void mergesTwoApiVersions() {
        ClassApi oldA = cls("A", "1.0", 1);
        ClassApi removedB = cls("B", "1.0", 1);
        ClassApi newC = cls("C", "2.0", 2);
        List<ApiElement> result = merge(
                Arrays.asList(oldA, skippedFun("f", "1.0", 3, 2), removedB),
                Arrays.asList(cls("A", null, null), newC, skippedFun("f", "2.0", 5, null)), true);

        // The skipped function comes first: the old label and removal win, the deprecation is kept.
        assertEquals(skippedFun("f", "1.0", 3, 2), result.get(0));
        // A kept class without a version takes the old one's version and label.
        assertEquals(oldA, result.get(1));
        assertSame(newC, result.get(2));
        // A class the new API lost stays, after the new ones.
        assertSame(removedB, result.get(3));
        assertEquals(4, result.size());
    }

    @Test
    public void skippedElementsMergeOnlyOneAtATimeAndOnRequest() {
        FunctionApi old = skippedFun("f", "1.0", 3, 2);
        FunctionApi g = skippedFun("g", null, null, null);
        FunctionApi h = skippedFun("h", null, null, null);
        List<ApiElement> oldApi = Collections.singletonList(old);

        assertEquals(Arrays.asList(g, h), merge(oldApi, Arrays.asList(g, h), true));
        assertEquals(Collections.singletonList(g), merge(oldApi, Collections.singletonList(g), false));
        assertEquals(oldApi, merge(oldApi, Collections.emptyList(), true));
        // A new removal version does not replace a positive old one.
        assertEquals(Integer.valueOf(3), ((FunctionApi) merge(oldApi,
                Collections.singletonList(skippedFun("f", null, 5, null)), true).get(0)).getRemovedIn());
    }

    @Test
    public void skippedPropertiesAndAliasesFillGapsFromTheOldApi() {
        PropertyApi oldP = new PropertyApi("p", 1, 4, SkippedElement.INSTANCE);
        assertEquals(new PropertyApi("p", 2, 4, SkippedElement.INSTANCE), merge(Collections.singletonList(oldP),
                Collections.singletonList(new PropertyApi("p", 2, null, SkippedElement.INSTANCE)), true).get(0));

        TypeAliasApi oldT = new TypeAliasApi("T", new UnderlyingType("Int", 1), SkippedElement.INSTANCE);
        TypeAliasApi newT = new TypeAliasApi("T", new UnderlyingType("Long", null), SkippedElement.INSTANCE);
        assertEquals(new UnderlyingType("Long", 1), ((TypeAliasApi) merge(Collections.singletonList(oldT),
                Collections.singletonList(newT), true).get(0)).getUnderlyingType());
    }

    @Test
    public void reservedVersionGivesWayToTheOldOne() {
        List<ApiElement> result = merge(Collections.singletonList(cls("A", "1.0", 4)),
                Collections.singletonList(cls("A", "2.0", -113)), false);
        assertEquals(cls("A", "1.0", 4), result.get(0));
        // With one side empty the other is taken whole.
        assertEquals(Collections.singletonList(cls("B", null, 1)),
                merge(Collections.emptyList(), Collections.singletonList(cls("B", null, 1)), false));
    }
}
