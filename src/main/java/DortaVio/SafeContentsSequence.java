package DortaVio;

/** SafeContents ::= SEQUENCE OF SafeBag */
class SafeContentsSequence extends SequenceOfBase {
	public SafeContentsSequence() {
		// 48 is 0x30, the DER tag of a constructed SEQUENCE.
		l = 48;
	}

	/**
	 * @param writer parses out the contents of each child of the sequence and
	 * writes them out to a BinaryWriter
	 * @exception WriteException if a child is not a SafeBag.
	 */
	@Override
	public void a(BinaryWriter2 writer) throws WriteException {
		BinaryWriter2 dos = new BinaryWriter2();
		// Children are written to a separate buffer first. The writer receives nothing if a child
		// is not a SafeBag.
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) instanceof SafeBag) {
				((SafeBag) a.get(i)).a(dos);
			} else {
				throw new WriteException(222,
						"Type validation error in SafeContents.");
			}
		}
		dos.m(l);
		writer.a(dos.D());
	}

	/**
	 * @return a new SafeBag element.
	 */
	@Override
	protected BaseSequence a() {
		return new SafeBag();
	}

}
