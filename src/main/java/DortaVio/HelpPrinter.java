package DortaVio;

/**
 * Prints the usage of the program: each option with its names, argument and description.
 */
public class HelpPrinter {

  public void printHelp(String productName, CommandOptions options) {
    StringBuilder sb = new StringBuilder();
    sb.append(productName).append("\n");
    sb.append("usage: java -jar cdata.jdbc.cosmosdb.jar [options]\n");
    int width = 0;
    String[] heads = new String[options.getOptions().size()];
    for (int i = 0; i < heads.length; i++) {
      OptionSpec o = options.getOptions().get(i);
      StringBuilder h = new StringBuilder();
      if (o.getOpt() != null && o.getOpt().length() > 0) {
        h.append('-').append(o.getOpt());
        if (o.getLongOpt() != null) {
          h.append(',');
        }
      }
      if (o.getLongOpt() != null) {
        h.append("--").append(o.getLongOpt());
      }
      if (o.hasArg()) {
        h.append(o.hasOptionalArg() ? " [" : " <").append(o.getArgName()).append(o.hasOptionalArg() ? "]" : ">");
      }
      heads[i] = h.toString();
      width = Math.max(width, heads[i].length());
    }
    for (int i = 0; i < heads.length; i++) {
      sb.append(' ').append(heads[i]);
      for (int pad = heads[i].length(); pad < width + 3; pad++) {
        sb.append(' ');
      }
      sb.append(options.getOptions().get(i).getDescription()).append('\n');
    }
    System.out.print(sb.toString());
  }
}
