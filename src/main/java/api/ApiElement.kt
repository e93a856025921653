package api

import kinds.ElementKind

/**
 * One element of an API listing. A null kind is an element merged the ordinary way.
 */
sealed interface ApiElement {
    val kind: ElementKind?
}
