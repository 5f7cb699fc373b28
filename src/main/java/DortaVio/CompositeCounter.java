/*
 * Bundles several command results into one: execute runs the parts in array order and adds each
 * part's count to a running total. That total is never reset, so calling execute again adds the
 * parts' counts on top.
 */
package DortaVio;

// Runs every part in turn and adds up their counts.
final class CompositeCounter implements CommandResult {

  private final CommandResult[] parts;
  private long count;

    public CompositeCounter(CommandResult[] parts) {
        this.parts = parts;
        this.count = 0L;
    }

    @Override
    public void execute() throws RuntimeException {
        CommandResult[] results = this.parts;
        int length = results.length;

        for(int i = 0; i < length; ++i) {
            CommandResult part = results[i];
            part.execute();
            this.count += part.getCount();
        }

    }

    @Override
    public long getCount() {
        return this.count;
    }

}
