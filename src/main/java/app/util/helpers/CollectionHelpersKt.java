/*
 * Provides static wrappers that forward mapping, filtering and list conversion of a Resource to
 * the same-named static methods inherited from DatabaseHelper, adding no logic of their own.
 */
package app.util.helpers;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CollectionHelpersKt extends DatabaseHelper {
   public static Resource mapResource(Resource resource, Function1 transform) {
      return DatabaseHelper.mapResource(resource, transform);
   }

   public static Resource filterResource(Resource resource, Function1 predicate) {
      return DatabaseHelper.filterResource(resource, predicate);
   }

   public static List toList(Resource resource) {
      return DatabaseHelper.toList(resource);
   }
}
