package DortaVio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class MultiThreadedRowFetcher {
  private static Object LOCK = new Object();

  public void fetchRows(RowContext context, ResultSource paginator)
      throws SqlException {

    if (paginator.isOpen()) {
      fetchFirstRows(context, paginator);
    } else {
      context.processSource(paginator.getRowSource());
    }
  }

  private static void fetchFirstRows(RowContext context, ResultSource paginator)
      throws SqlException {
    Connection2 conn =
        (Connection2) context.getObject("connection");
    StateStore statestore =
        (StateStore) context.getObject("statestore");
    PageState state = new PageState();
    String offset = context.getString("rows@next");
    int spread = 0;
    if (!StringUtils.isEmpty(offset)) {
      state.offset = StringUtils.toInt(offset.substring(0, offset.indexOf(':')));
      state.initial = false;
      spread = StringUtils.toInt(offset.substring(offset.indexOf(':') + 1));
    }
    Vector columns = null;
    StatementExecutor[] executors = null;
    if (!StringUtils.isEmpty(offset)) {
      // continue with the executors saved by the previous page
      executors = new StatementExecutor[paginator.getColumnCount()];
      for (int cidx = 0; cidx < executors.length; cidx++) {
        StatePayload payload = (StatePayload) statestore.get(cidx + "");
        if (payload != null) {
          executors[cidx] = payload.executor;
        }
      }
    } else {
      HashMap sharedkeyindex = new HashMap();
      if (context.getObject("sharedkeyindex") == null) {
        context.setObject("sharedkeyindex", sharedkeyindex);
      } else {
        sharedkeyindex =
            (HashMap) context.getObject("sharedkeyindex");
      }
      executors = new StatementExecutor[paginator.getColumnCount()];
      for (int cidx = 0; cidx < executors.length; cidx++) {
        ResultRow props = context.newRow();
        StringUtils.copyAttributes(context.getInputRow(), props, false);
        StatementExecutor executor = new StatementExecutor();
        executor.sharedKeys = sharedkeyindex;
        executor.rowCount = cidx;
        paginator.setRowFields(props, state.template, cidx);
        props.setAttribute("connectionid", conn.getId() + "-" +
            executor.queryKey +
            "-" + cidx);
        executor.resultSet = context.openResultSet(paginator.getRowSource(), props);
        executor.resultSet.setBufferSize(paginator.getRowCount() * 2);
        executor.resultSet.setMaxRows( -1);
        executor.resultSet.setBatchSize(1);
        executor.resultSet.poll(0);
        executor.command = (QueryContext2) context;
        executor.prefetched = paginator.isEof() && cidx == 0;
        executor.connection = conn;
        executor.queryId = cidx;
        executor.paginator = paginator;
        executor.initExecutor();
        executors[cidx] = executor;
        StatePayload payload = new StatePayload(executor);
        statestore.put(cidx + "", payload);
        if (paginator.isEof() && cidx == 0) {
          StatementExecutor[] exec = new StatementExecutor[] {
              executors[0]};
          state.template = context.newRow();
          state.template.setModified(true);
          pumpRows(context, conn, paginator, exec, state, true, 1, 0);
          if (exec[0] == null) {
            executors[0] = null;
            return;
          }
          if (exec[0].rowsNext == null) {
            break;
          }
        }
      }
    }
    pumpRows(context, conn, paginator, executors, state, false,
        paginator.getRowCount() * executors.length, spread);
  }

  private static void pumpRows(RowContext context, Connection2 conn,
                               ResultSource paginator,
                               StatementExecutor[] executors, PageState state,
                               boolean pre, int target, int idx)
      throws SqlException {
    SqlException e = null;
    HashMap keyIndex = null;
    int emptyLoops = 0;
    int offset = 0;
    int rpc = target / executors.length;
    StateStore statestore =
        (StateStore) context.getObject("statestore");
    for (int rows = 0; (rows < target && executors.length > 0) || pre; offset = 0, idx++) {
      if (idx == executors.length) {
        idx = 0;
      }
      if (idx == 0 && emptyLoops == executors.length) {
        break;
      }
      if (idx == 0) {
        emptyLoops = 0;
      }
      StatementExecutor executor = executors[idx];
      if (executor == null) {
        emptyLoops++;
      } else if (executor != null) {
        if (executor.prefetched != pre) {
          executor.prefetched = pre;
        }
        ResultRow props = null;
        int rc = 0;
        while ((executor.resultSet.poll(offset) &&
            (props = executor.fetchOne()) != null) ||
            (state.initial && !executor.resultSet.isFinished())) {
          offset = 0;
          if (rc > rpc) {
            break;
          }
          if (props == null && executor.resultSet.hasPending()) {
            props = executor.fetchOne();
          }
          if (props == null) {
            break;
          }
          HashMap h = props.getKeyIndex();
          if (state.initial && props.isDataRow()) {
            state.initial = false;
            if (pre) {
              Vector v = new Vector();
              synchronized (h) {
                Enumeration keys = EnumerationUtils.keys(h);
                while (keys.hasMoreElements()) {
                  v.add( (String) keys.nextElement());
                }
              }
              Vector<String> updates = v;
              for (String attr : updates) {
                if (props.getAttributeKind(attr) == 1) {
                  state.template.setAttribute(attr, props.getAttribute(attr));
                }
              }
            }
          } else if (state.initial) {
            synchronized (h) {
              StringUtils.copyAttributes(props, context.getOutputRow(), false);
            }
            context.emitRow();
            continue;
          } else if (!props.isDataRow()) {
            continue;
          }
          context.getOutputRow().setModified(true);
          if (keyIndex == null) {
            keyIndex = props.getKeyIndex();
          }
          Vector vals = props.getValues();
          if (keyIndex.hashCode() != executor.sharedKeys.hashCode()) {
            keyIndex = executor.sharedKeys;
            vals = new Vector(keyIndex.size());
            Vector v = new Vector();
            synchronized (h) {
              Enumeration keys = EnumerationUtils.keys(h);
              while (keys.hasMoreElements()) {
                v.add( (String) keys.nextElement());
              }
            }
            Vector<String> updates = v;
            for (String attr : updates) {
              if (!keyIndex.containsKey(attr)) {
                keyIndex.put(attr, keyIndex.size());
              }
              while (vals.size() < keyIndex.size()) {
                vals.add(null);
              }
              vals.setElementAt(props.getValue(attr, 0),
                  ( (Integer) keyIndex.get(attr)).intValue());
            }
          }
          if (StringUtils.isEmpty(executor.rowsNext)) {
            executor.rowsNext = paginator.getField(props, idx);
          }
          context.getOutputRow().setKeyIndex(keyIndex);
          context.getOutputRow().setValues(vals);
          context.setString("rows@next", (rows + state.offset + 1) + ":" + idx);
          rows++;
          if (paginator.matches(context.getOutputRow())) {
            context.emitRow();
            rc++;
          }
          if (rows == target) {
            break;
          }
        }
        if (executor.resultSet.isFinished()) {
          if (executor.getError() != null && e == null) {
            e = executor.getError();
          }
          if (e == null && !StringUtils.isEmpty(executor.rowsNext)) {
            executor.initExecutor();
            executor.prepareResult();
          } else {
            try {
              ((StatePayload) statestore.get(idx + "")).release();
            } catch (Exception ex) {
              if (e == null) {
                e = new SqlException("MultiThreadError",
                    StringUtils.describeError(ex));
              }
            }
            executors[idx] = null;
          }
          if (pre) {
            return;
          }
        }
        if (e != null) {
          throw e;
        }
        if (rows == target) {
          return;
        }
      }
    }
  }

  public String getName() {
    return "";
  }

}
