package kinds

/**
 * Marks an element that JallaDorMerger merges apart from all others and puts first.
 */
object SkippedElement : ElementKind
