package app.cell

/**
 * Reads the serving cells; ReaderFactory builds one.
 */
interface CellReader
