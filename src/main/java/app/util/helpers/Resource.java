package app.util.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable list of items that DatabaseHelper maps and filters into new Resources.
 */
public class Resource {
    private final List<Object> items;

    public Resource(List<?> items) {
        this.items = Collections.unmodifiableList(new ArrayList<Object>(items));
    }

    public List<Object> getItems() {
        return items;
    }
}
