package kinds

/**
 * How the merger treats an API element.
 */
interface ElementKind
