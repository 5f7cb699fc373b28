package DortaVio;

/**
 * Event handler of a package reading its parts from a zip archive.
 */
interface ArchiveEventHandler extends ArchiveOwner {
}
