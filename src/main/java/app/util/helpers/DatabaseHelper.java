package app.util.helpers;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Transformations over a Resource. Each returns a new Resource and leaves the given one unchanged.
 * Not final, so CollectionHelpersKt can extend it.
 */
public class DatabaseHelper {

    public static Resource mapResource(Resource resource, Function1 transform) {
        List<Object> mapped = new ArrayList<>();
        for (Object item : resource.getItems()) {
            mapped.add(transform.invoke(item));
        }
        return new Resource(mapped);
    }

    /**
     * Keeps the items for which the predicate returns Boolean.TRUE; null counts as false.
     */
    public static Resource filterResource(Resource resource, Function1 predicate) {
        List<Object> kept = new ArrayList<>();
        for (Object item : resource.getItems()) {
            if (Boolean.TRUE.equals(predicate.invoke(item))) {
                kept.add(item);
            }
        }
        return new Resource(kept);
    }

    /**
     * A modifiable copy of the items.
     */
    public static List toList(Resource resource) {
        return new ArrayList<>(resource.getItems());
    }
}
