package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * One file (volume) of an archive: the entries (pages) stored in it and the
 * order in which the entries to extract are read.
 */
class PageFileDescriptor {
	/** Indexes of the entries stored in this file. */
	public List<Integer> pages = new ArrayList<Integer>();
	/** Indexes of the entries to extract, in archive order; set by PageFileIndex.allocate. */
	public List<Integer> layout = new ArrayList<Integer>();
	/** Number of the file among the archive files. */
	public int number = 0;
	/** True when the empty files are written with the others. */
	public boolean includeEmpty = false;
}
