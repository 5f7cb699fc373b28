/*
 * Implements a hopping window function over incoming values. The constructor rewrites and checks
 * the arguments, and validateParams reads the window size and slide from literal parameters.
 * createState keeps a chain of HoppingWindowState objects and starts a new state whenever the
 * current one reports that a slide's worth of values has reached it. Each state counts the values
 * it accepts and forwards them to its still-open predecessors. It marks itself done once it has
 * counted windowSize values.
 */
package DortaVio;

import java.util.List;

class HoppingWindow extends WindowFunction {
  private int     windowSize  = 1;
  private int     slide       = 1;
  private int     offset      = 0;
  private int     maxParameters = 4;

  private HoppingWindowState state;
  private final static String WRONG_PARAMS_PREFIX = "Wrong parameters in function ";

  /**
   * Accepts 1 to maxParameters arguments whose first is a Column. A function in first place is
   * kept unchanged only if it is named Duration, ignoring case. Otherwise at least two arguments
   * are needed, and the first is replaced by a string ColumnSpec of the column's name.
   */
  private static ColumnSpec2 rewriteArguments(ColumnSpec2 node, int maxParameters) throws Exception {
    ColumnList parms = node.getArguments();

    if (parms == null || parms.size() > maxParameters || parms.size() < 1) {
      throw new Exception(WRONG_PARAMS_PREFIX + node.getName());
    }

    AbstractSignatureNode first = (AbstractSignatureNode) parms.get(0);

    if (!(first instanceof Column)) {
      throw new Exception(WRONG_PARAMS_PREFIX + node.getName());
    }

    String columnName = ((Column)first).getName();

    // check if the first argument is a function instead of a plain column:
    if (first instanceof ColumnSpec2) {
      // it must be the Duration function
      if (StringUtils.equalsIgnoreCase(columnName, "Duration")) {
        return node;
      } else {
        throw new Exception(WRONG_PARAMS_PREFIX + node.getName());
      }
    }

    // it must be column
    if (parms.size() < 2) {
      throw new Exception(WRONG_PARAMS_PREFIX + node.getName());
    }

    ColumnList newParams = new ColumnList<>();
    newParams.add(new ColumnSpec(DataType.STRING, columnName));

    for (int i = 1; i < maxParameters && i < parms.size(); i++) {
      newParams.add(parms.get(i));
    }

    return new ColumnSpec2(node.getName(), newParams);
  }

  public HoppingWindow(ColumnSpec2 node, Condition condition) throws Exception {
    this(node, condition, 4, "HoppingWindow");
  }

  protected HoppingWindow(ColumnSpec2 node, Condition condition, int maxParameters, String name) throws Exception {
    super(rewriteArguments(node, maxParameters), name, condition);
    this.maxParameters = maxParameters;
  }

  @Override
  protected ColumnInfo2 validateParams(PushdownContext context) throws Exception {
    ColumnInfo2 result = super.validateParams(context);

    // we take window size and its slide (if present)
    StatusFlags sf = getParameters().get(1);
    if (sf.isLiteral() && !sf.isNull()) {
      windowSize = (Integer)sf.getValue();
    } else {
      throw new Exception("Wrong " + getFunctionName() + " parameter value");
    }

    // With only two parameters the slide equals the window size. For example, size 3 gives slide
    // 3, so the windows do not overlap.
    if (getParameters().size() == 2) {
      slide = windowSize;
    } else {
      sf = getParameters().get(2);
      if (sf.isLiteral() && !sf.isNull()) {
        slide = (Integer)sf.getValue();
      } else {
        throw new Exception("Wrong " + getFunctionName() + " parameter value");
      }
    }

    // Requires 1 <= slide <= windowSize. For example, size 5 with slide 2 passes, while size 2
    // with slide 3 fails.
    if (windowSize <= 0 || slide > windowSize || slide < 1) {
      throw new Exception("Wrong " + getFunctionName() + " parameter value");
    }

    return result;
  }

  @Override
  protected JsonKey createState(List<JsonKey> parameters, Object currentResult) throws Exception {
    // A new state is started on the first call, or when the current state's accept returns true,
    // and the current state becomes its predecessor. With size 4 and slide 2, the first state
    // accepts values two and three, emits on three, and a second state starts.
    if (state == null || state.accept(currentResult)) {
      state = new HoppingWindowState(null, windowSize, slide, state);
    }

    return state;
  }

  @Override
  protected JsonKey emptyResult(List<JsonKey> parameters) throws Exception {
    // An empty input yields a null result.
    return null;
  }

  public class HoppingWindowState extends CountedNode {

    private HoppingWindowState previous;

    private int               windowSize;
    private int               slide;
    private Object            value;
    private int               count = 0;
    private boolean           emitted;

    public HoppingWindowState(Object val, int duration, int slide, HoppingWindowState previous) {
      this.value = val;
      this.windowSize = duration;
      this.slide = slide;
      // A predecessor that is already done is dropped, so the chain links only to open windows.
      this.previous = previous != null && !previous.isDone() ? previous : null;
    }

    private boolean isFull(Object val) {
      return count >= windowSize;
    }

    private boolean shouldEmit(Object val) {
      // The emitted flag lets each state trigger at most one new state.
      boolean result = !emitted && count >= slide;
      if (result) {
        emitted = true;
      }
      return result;
    }

    private boolean shouldExpire(Object val) {
      // The link to the predecessor is cut once count reaches windowSize - slide; with size 4 and
      // slide 2, that is the second value.
      return count >= windowSize - slide;
    }

    @Override
    public int getKind() {
      // Returns the chain length: 1 with no predecessor, plus one for each linked predecessor.
      return previous == null ? 1 : previous.getKind() + 1;
    }

    @Override
    public WindowNode childAt(int k) {
      // childAt(0) is this state, childAt(k) walks k links back, and the result is null past the
      // end of the chain.
      return k == 0 ? this : (previous == null ? null : previous.childAt(k - 1));
    }

    public boolean accept(Object val) {
      boolean result = false;

      // Each value raises this window's count and is then forwarded to the older windows. This
      // lets an older window reach windowSize and close before this one decides whether to expire
      // or emit.
      ++count;

      if (previous != null) {
        previous.accept(val);
      }

      if (isFull(val)) {
        markDone();
      }

      if (shouldExpire(val)) {
        previous = null;
      }

      result = shouldEmit(val);

      return result;
    }

    @Override
    public void markDone() {
      // Marking a window done also marks every linked predecessor done and drops the link.
      super.markDone();
      if (previous != null) {
        previous.markDone();
      }
      previous = null;
    }
  }
}
