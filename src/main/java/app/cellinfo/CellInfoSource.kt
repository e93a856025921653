package app.cellinfo

/**
 * Where the cell info of one subscription comes from; ReaderFactory picks one by API level.
 */
interface CellInfoSource
