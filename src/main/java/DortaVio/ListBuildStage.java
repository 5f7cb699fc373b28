/*
 * A build stage that does no preparation, passes its source through unchanged, and builds an empty
 * result of size zero.
 */
package DortaVio;

class ListBuildStage extends BuildStage {

	@Override
	protected void prepare() throws Exception {
	}

	@Override
	protected DataReader process(DataReader source) throws Exception {
		return source;
	}

	@Override
	protected DataReader buildResult() throws Exception {
		return new EmptyResultBuilder(session, null)
			.withSize(0)
			.build();
	}
}
