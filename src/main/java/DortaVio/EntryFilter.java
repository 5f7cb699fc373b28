package DortaVio;

/**
 * Tells an archive updater which entries of a zip archive are deleted or
 * selected, for the archiver it works for.
 */
class EntryFilter {

	private ZipArchiver archive;
	private boolean[] deleteFlags = new boolean[0];
	private boolean[] selectFlags = new boolean[0];

	public EntryFilter(ZipArchiver archive) {
		this.archive = archive;
	}

	public ZipArchiver getArchive() {
		return archive;
	}

	public void setDeleteFlags(boolean[] flags) {
		deleteFlags = flags == null ? new boolean[0] : flags;
	}

	public void setSelectFlags(boolean[] flags) {
		selectFlags = flags == null ? new boolean[0] : flags;
	}

	public boolean isDeleted(int index) {
		return index < deleteFlags.length && deleteFlags[index];
	}

	public boolean isSelected(int index) {
		return index < selectFlags.length && selectFlags[index];
	}
}
