package DortaVio;

/**
 * The parent of sessions (the SSH client whose channels they are).
 */
interface Container {
}
