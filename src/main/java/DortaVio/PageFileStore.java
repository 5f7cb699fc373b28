package DortaVio;

class PageFileStore {

  /**
   * open sets this field. The other methods assume open ran first.
   */
  private PageFileIndex store = null;

  public PageFileStore() {
  }

  public void open(RandomAccessArchive input, String archivename) {
    store = new PageFileIndex(input, archivename);
    store.load();
  }

  public int getCount() {
    return store.records.size();
  }

  public PageRecord getRecord(int index) {
    return store.records.get(index);
  }

  /**
   * Synchronize the pagefile with the changes of a dirty pagemap, using the content of the archive
   *
   * @param dirtyPages
   */
  public void updateAll(PageMap dirtyPages, String archive, RandomAccessArchive output) {
    // Only pagefiles holding at least one dirty page are rewritten.
    for (int filenumber = 0; filenumber < store.files.size(); filenumber++) {
      PageFileDescriptor desc = store.files.get(filenumber);

      //does the dirty page affect this pagefile?
      boolean dirty = false;
      for (int i = 0; i < desc.pages.size(); i++) {
        if (dirtyPages.isDirty(desc.pages.get(i))) {
          dirty = true;
          break;
        }
      }
      //no, ignore the pagefile
      if (!dirty) continue;
      //allocate the complete pagefile
      PageFileIndex.allocate(desc, filenumber, dirtyPages, false, "");
      //write the pages from the archive
      PageWriter writer = new PageWriter(desc, store.records, dirtyPages);
      // The whole pagefile is written again from the archive, not just its dirty pages.
      PageFileIndex.writePages(desc, desc.layout, archive, output, writer);
      //end writing the pagefile
      writer.close();
    }
  }

  public void closePage(PageMap dirtyPages, int page_number) {
    //get the description of the pagefile for the page
    PageRecord fileDesc = getRecord(page_number);
    // Only pages without content may be closed. This check throws even when the page is clean.
    if (fileDesc.hasContent()) {
      throw new ArchiveException("The file is not empty:" + fileDesc.fileName);
    }
    //nothing to do
    if (!dirtyPages.isDirty(page_number)) return;
    // Clean pages are left untouched. A dirty page takes the record's compression flag and ends
    // with size -1.
    dirtyPages.setCompressed(page_number, fileDesc.compressed);
    //the file is not compressed
    if (!fileDesc.compressed) {
      // An uncompressed page gets empty data.
      dirtyPages.setData(page_number, new byte[0],0,0);
    }
    //refresh the filesize
    dirtyPages.setSize(page_number, -1);
  }

  public void close() {
    store.close();
  }

  public void attach(RandomAccessArchive output) {
    store.attach(output);
  }
}
