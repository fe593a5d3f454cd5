/*
 * Runs SQL for a database console on a single background thread over a JDBC connection that is
 * opened on demand, and edits rows (delete, update, insert) through updatable result sets. Each
 * public data method submits a task that calls executeStatementInner, which checks the connection,
 * creates a statement, walks every result and passes each result set to a ResultSetProcessor. A
 * processor may return a continuation value, which makes the same query run again with that value.
 * The connection, the editable flag and the autocommit flag are shared across calls.
 * setOutputHandler must be called before any execution, since results and errors are printed
 * through that handler.
 */
package com.intellij.persistence.database.console;

import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DbImplUtil;
import com.intellij.persistence.database.DbUIUtil;
import com.intellij.persistence.jdbc.impl.FileBlob;
import com.intellij.persistence.jdbc.impl.FileClob;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import com.intellij.persistence.run.DefaultValuesExtractor;
import com.intellij.persistence.run.EditableDataAccessor;
import com.intellij.persistence.run.OutputHandler;
import com.intellij.persistence.run.TabularDataHandler;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.containers.ContainerUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.Nullable;

public class JdbcEngine implements EditableDataAccessor, Disposable {
    private static Logger LOG = Logger.getInstance(JdbcEngine.class.getName());

    /**
     * Tasks from executeStatement, loadData, deleteData, updateData and insertData run one at a
     * time in submission order on this one thread.
     */
    private final ExecutorService myExecutorService = Executors.newSingleThreadExecutor();

    private OutputHandler.Ex myOutputHandler;
    private final LocalDataSource myDataSource;
    /**
     * Called by ensureConnectionIsOk whenever the connection is missing or closed.
     */
    private final ThrowableComputable<Connection, Exception> myConnectionFactory;

    /**
     * Null until the first operation; set by ensureConnectionIsOk and cleared by dispose.
     */
    private Connection myConnection;
    /**
     * Applied to the connection before every execution, so a change made through setAutocommit
     * takes effect on the next operation.
     */
    private boolean myAutocommit = true;
    /**
     * Starts true and is switched off when an updatable statement cannot be created; only
     * setEditable turns it back on.
     */
    private boolean myEditable = true;

    public JdbcEngine(final Project project, final LocalDataSource dataSource, @Nullable final ConsoleRunConfiguration configuration) {
        myDataSource = dataSource;
        // With no run configuration the data source opens the connection itself and may return
        // null; otherwise the driver picked for the configuration connects with the source's URL
        // and properties.
        myConnectionFactory = configuration == null ? new ThrowableComputable<Connection, Exception>() {
            @Override
            @Nullable
            public Connection compute() throws Exception {
                return dataSource.getConnection(project);
            }
        } : new ThrowableComputable<Connection, Exception>() {
            @Override
            public Connection compute() throws Exception {
                return JdbcDriverManager.getDriverManager(project).getDriver(dataSource, configuration).connect(dataSource.getUrl(), dataSource.getConnectionProperties());
            }
        };
    }

    private final SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Gives a bracketed "[yyyy-MM-dd HH:mm:ss] " prefix with a trailing space, put before every
     * console message this class prints.
     */
    public String currentTime() {
        return "[" + myDateFormat.format(new Date()) + "] ";
    }

    @Override
    public boolean isEditable() {
        return myEditable;
    }

    public void setEditable(boolean editable) {
        myEditable = editable;
    }

    public boolean isAutocommit() {
        return myAutocommit;
    }

    public void setAutocommit(boolean autocommit) {
        this.myAutocommit = autocommit;
    }

    public LocalDataSource getDataSource() {
        return myDataSource;
    }


    public void setOutputHandler(OutputHandler.Ex outputHandler) {
        myOutputHandler = outputHandler;
    }

    public Future<?> executeStatement(String sqlQuery, Map<String, String> parameters) {
        // A start of -1 makes loadData read from the first row, and its empty-result branch leaves
        // the grid untouched. The callback is already done, so nothing waits on it.
        return loadData(sqlQuery, -1, true, myOutputHandler.getTabularDataHandler(), new ActionCallback.Done());
    }

    @Override
    public Future<?> loadData(final String query,
                              final int start,
                              final boolean forward,
                              final TabularDataHandler handler,
                              final ActionCallback callback) {
        // Read on the calling thread before the task is queued.
        final int pageSize = handler.getPageSize();
        return myExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // false requests a read-only, forward-only statement, since loading never writes.
                executeStatementInner(query, callback, false, new ResultSetProcessor() {
                    @Override
                    public Object handleResultSet(ResultSet resultSet, long timestamp, Object continuationParam) throws SQLException {
                        // A null result set arrives only from executeStatementInner's finally
                        // block, when no result or update count was seen, including on failure.
                        // For a page request (start >= 0) the grid is reset to zero columns and
                        // zero rows.
                        if (resultSet == null) {
                            if (start >= 0) {
                                handler.setColumns(query, new TabularDataHandler.Column[0], 0);
                                handler.afterLastRowAdded(0);
                            }
                        } else {
                            // Backward paging starts one page earlier and is clamped at zero:
                            // start 100, page 50, backward gives 50; start 20, backward gives 0.
                            printResultSet(resultSet, query, Math.max(forward ? start : start - pageSize, 0), pageSize, handler, timestamp);
                        }
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public OutputHandler getOutputHandler() {
        return myOutputHandler;
    }

    @Override
    public Future<?> deleteData(final String query, final int[] rows, final TabularDataHandler handler, final ActionCallback callback) {
        return myExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // true requests an updatable statement so that deleteRow can work on the result
                // set.
                executeStatementInner(query, callback, true, new ResultSetProcessor() {
                    @Override
                    public Object handleResultSet(final ResultSet resultSet, long timestamp, Object continuationParam) throws SQLException {
                        if (resultSet != null) {
                            deleteRowsInner(resultSet, rows, handler, timestamp);
                        }
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public Future<?> updateData(final String query, final int rowNum, final int colNum, final Object value, final TabularDataHandler handler, final ActionCallback callback) {
        return myExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                executeStatementInner(query, callback, true, new ResultSetProcessor() {
                    @Override
                    public Object handleResultSet(final ResultSet resultSet, long timestamp, Object continuationParam) throws SQLException {
                        // updateRowsInner returns Boolean.TRUE when the row could not be read
                        // back, which makes executeStatementInner run the query once more with a
                        // read-only statement.
                        return (resultSet == null ? null : updateRowsInner(resultSet, rowNum, colNum, value, handler, timestamp, continuationParam));
                    }
                });
            }
        });
    }

    @Override
    public Future<?> insertData(final String query, final int start, final Object[] values, final TabularDataHandler handler, final ActionCallback callback) {
        final int pageSize = handler.getPageSize();
        return myExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                executeStatementInner(query, callback, true, new ResultSetProcessor() {
                    @Override
                    public Object handleResultSet(final ResultSet resultSet, long timestamp, Object continuationParam) throws SQLException {
                        if (resultSet != null) {
                            // The first pass inserts the row and returns true to request a second
                            // run. On that read-only run the continuation is TRUE, and the page
                            // from start is printed again so the new row appears.
                            if (continuationParam == null) {
                                insertRowsInner(resultSet, values, handler, timestamp);
                                return true;
                            } else {
                                printResultSet(resultSet, query, start, pageSize, handler, timestamp);
                            }
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Opens or reuses the connection and runs query once per pending continuation, starting with
     * one pass that has none. Every result set goes to processor, and update counts are printed.
     * The callback is always completed in finally, with done true only if every pass finished.
     */
    private void executeStatementInner(
            String query,
            ActionCallback callback,
            boolean editable,
            ResultSetProcessor processor) {
        Statement statement = null;
        // Stays false if no result set or update count was seen; finally then calls the processor
        // with null.
        boolean resultProcessed = false;
        boolean done = false;
        // One start time serves every pass, so times reported by a rerun include the earlier
        // passes.
        long timestamp = System.currentTimeMillis();
        try {
            if (ensureConnectionIsOk()) {
                // Each non-null value returned by the processor queues one more execution of the
                // same query.
                LinkedList<Object> continuations = new LinkedList<Object>();
                do {
                    Object continuation = continuations.isEmpty() ? null : continuations.removeLast();
                    closeStatement(statement);
                    // A TRUE continuation forces a read-only statement, so the rerun only reads.
                    statement = createStatement(editable && !Boolean.TRUE.equals(continuation));

                    boolean resultSetHere = statement.execute(query);
                    int updateCount = statement.getUpdateCount();
                    do {
                        // Per JDBC, no result set together with an update count of -1 means the
                        // statement has no more results.
                        if (resultSetHere || updateCount != -1) {
                            resultProcessed = true;
                            // A positive count is printed as rows affected. A count of zero still
                            // asks for a result set, and a null one is printed as "0 row(s)
                            // affected".
                            ResultSet resultSet = updateCount > 0 ? null : statement.getResultSet();
                            if (resultSet != null) {
                                ContainerUtil.addIfNotNull(continuations, processor.handleResultSet(resultSet, timestamp, continuation));
                            } else {
                                final long executionTime = System.currentTimeMillis() - timestamp;
                                myOutputHandler.print(currentTime() + updateCount + " row(s) affected in " + executionTime + " ms");
                                myOutputHandler.forceSelect();
                            }
                        } else {
                            break;
                        }
                        // Moves to the next result; the loop stops when both checks report
                        // nothing.
                        resultSetHere = statement.getMoreResults();
                        updateCount = statement.getUpdateCount();
                    } while (true);
                } while (!continuations.isEmpty());
                done = true;
            }
        } catch (Exception e) {
            // Exceptions from the connection factory, execution or the processor are all reported
            // here, and done stays false.
            handleException(e, statement, myOutputHandler, currentTime());
        } finally {
            closeStatement(statement);
            if (!resultProcessed) {
                try {
                    processor.handleResultSet(null, timestamp, null);
                }
                catch (SQLException e) {
                    LOG.warn(e);
                }
            }
            DbUIUtil.setActionCallbackDone(callback, done);
        }
    }

    /**
     * Asks for an updatable result set only when the caller wants one and the engine is still
     * editable. Drivers whose class name contains "db2" get a forward-only updatable statement;
     * others get a scroll-sensitive one, so absolute() positioning can work. If creation throws, a
     * read-only statement is used and editing is switched off.
     */
    private Statement createStatement(boolean editable) throws SQLException {
        Statement statement;
        if (editable && isEditable()) {
            try {
                if (myDataSource.getDriverClass().contains("db2")) {
                    statement = myConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                } else {
                    statement = myConnection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                }
            } catch (SQLException e2) {
                statement = myConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                setEditable(false);
            }
        } else {
            statement = myConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        }
        return statement;
    }

    /**
     * On the first call myConnection is null, so isClosed throws and lands in the catch, exactly
     * like a closed connection. After reconnecting, a trial updatable statement decides whether
     * editing stays on. If the factory returns null, "Connection failed" is printed and false
     * makes the caller skip execution.
     */
    private boolean ensureConnectionIsOk() throws Exception {
        try {
            if (myConnection.isClosed()) {
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            myConnection = myConnectionFactory.compute();
            if (isEditable()) {
                Statement statement = null;
                try {
                    statement = createStatement(true);
                }
                catch (Exception e1) {
                    setEditable(false);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        }
                        catch (Exception e2) {
                            //ignore
                        }
                    }
                }
            }
        }
        if (myConnection != null) {
            myConnection.setAutoCommit(myAutocommit);
            return true;
        }
        myOutputHandler.error("Connection failed", null);
        return false;
    }


    /**
     * Prints each statement warning with its code prefix and remembers the last message, so an
     * identical root cause is not printed twice. The exception is unwrapped to its innermost
     * cause. SQL and remote errors are printed as timestamped text and logged, while any other
     * throwable is passed to the handler as an object.
     */
    public static void handleException(Exception e, Statement statement, OutputHandler outputHandler, String timestamp) {
        String currentMessage = null;
        if (statement != null) {
            try {
                for (SQLWarning warnings = statement.getWarnings(); warnings != null; warnings = warnings.getNextWarning()) {
                    currentMessage = warnings.getLocalizedMessage();
                    outputHandler.error(timestamp + getSqlExceptionCode(warnings) + currentMessage,null);
                }
            } catch (Exception ex) {
                outputHandler.error(null, ex);
            }
        }
        Throwable t = e;
        while (t.getCause() != null) {
            t = t.getCause();
        }
        if (t instanceof SQLException) {
            String localizedMessage = t.getLocalizedMessage();
            if (!Comparing.equal(localizedMessage, currentMessage)) {
                outputHandler.error(timestamp + getSqlExceptionCode((SQLException)t) + localizedMessage, null);
            }
            LOG.warn(ExceptionUtil.getUserStackTrace(t, LOG));
        } else if (t instanceof RemoteException) {
            outputHandler.error(timestamp + t.toString(), null);
            LOG.warn(ExceptionUtil.getUserStackTrace(t, LOG));
        } else {
            outputHandler.error(null, t);
        }
        if (outputHandler instanceof OutputHandler.Ex) {
            ((OutputHandler.Ex) outputHandler).forceSelect();
        }
    }

    /**
     * Builds the code prefix: state "42000" with code 1064 gives "[42000][1064] ", an empty state
     * with code 5 gives "[5] ", and an empty state with code 0 gives "".
     */
    private static String getSqlExceptionCode(SQLException e) {
        String state = e.getSQLState();
        int code = e.getErrorCode();
        if (StringUtil.isEmpty(state)) {
            return (code != 0 ? "[" + code + "] " : "");
        }
        if (code != 0) {
            return "[" + state + "][" + code + "] ";
        }
        return "[" + state + "] ";
    }

    /**
     * Adds at most pageSize rows, starting at 1-based row start; pageSize <= 0 means no limit. For
     * start 51 and page 50, the cursor jumps to row 50, rows 51 to 100 are added, and the read of
     * row 101 breaks the loop. The remaining rows are then only counted, so afterLastRowAdded gets
     * the total row count.
     */
    private void printResultSet(ResultSet resultSet, String sqlQuery, int start, int pageSize, TabularDataHandler handler, long timestamp) throws SQLException {
        // Time up to the first fetch, shown with the total time as "execution/total".
        long executionTime = System.currentTimeMillis() - timestamp;
        TabularDataHandler.Column[] columnsDescr = getColumnDescriptors(resultSet);
        // One buffer reused for every row and cleared after each one; getCurrentRow copies it into
        // the Row.
        List<Object> values = new ArrayList<Object>();
        int rowCount = 0;
        int rowNum = tryMoveCursorToPosition(resultSet, start - 1);
        handler.setColumns(sqlQuery, columnsDescr, start);
        boolean hasNext;
        while (hasNext = resultSet.next()) {
            rowNum++;
            // Needed when the jump fails (for example on forward-only sets): rows before start are
            // read and skipped.
            if (rowNum < start) continue;
            if (pageSize > 0 && rowCount >= pageSize) break;
            rowCount++;
            handler.addRow(getCurrentRow(resultSet, columnsDescr, rowNum, handler, values));
            values.clear();
        }
        long totalTime = System.currentTimeMillis() - timestamp;
        String reportText;
        if (rowCount == 0) {
            reportText = DatabaseMessages.message("console.response.zero.rows.retrieved.in.1", executionTime + "/" + totalTime);
        } else {
            reportText = DatabaseMessages.message("console.response.0.rows.retrieved.starting.from.1.in.2", rowCount, Math.max(start, 1), executionTime + "/" + totalTime);
        }
        myOutputHandler.print(currentTime() + reportText);
        if (hasNext) {
            while (resultSet.next()) rowNum++;
        }
        handler.afterLastRowAdded(rowNum);
    }

    /**
     * Returns the 1-based row the cursor now sits on, or 0 when it is still before the first row.
     * Position 49 gives 49 if absolute succeeds; -1 or a failing absolute gives 0 with the cursor
     * unchanged.
     */
    private static int tryMoveCursorToPosition(ResultSet resultSet, int position) throws SQLException {
        try {
            int pos = Math.max(position, 0);
            if (pos > 0 && resultSet.absolute(pos)) {
                return pos;
            }
        } catch (SQLException ex) {
            //ignore
        }
        return 0;
    }

    /**
     * JDBC columns are 1-based and descriptors 0-based. BLOB and CLOB columns are fetched as
     * locators, all others with getObject, and each value is converted by the handler. values must
     * be empty on entry.
     */
    private TabularDataHandler.Row getCurrentRow(ResultSet resultSet, TabularDataHandler.Column[] columnsDescr, int rowNum, TabularDataHandler handler, List<Object> values) throws SQLException {
        for (int i = 1; i <= columnsDescr.length; i++) {
            TabularDataHandler.Column column = columnsDescr[i - 1];
            int jdbcType = DefaultValuesExtractor.guessJdbcType(column);
            Object o;
            if (jdbcType == Types.BLOB) {
                o = resultSet.getBlob(i);
            } else if (jdbcType == Types.CLOB) {
                o = resultSet.getClob(i);
            } else {
                o = resultSet.getObject(i);
            }
            values.add(handler.convertObject(o, column));
        }
        return new TabularDataHandler.Row(rowNum, ArrayUtil.toObjectArray(values));
    }

    public static TabularDataHandler.Column[] getColumnDescriptors(ResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        final int count = metaData.getColumnCount();
        TabularDataHandler.Column[] columnsDescr = new TabularDataHandler.Column[count];
        int columnNum = 0;
        for (int i = 1; i <= count; i++) {
            // The label is used, so a column alias is shown in place of the underlying column
            // name.
            final String name = metaData.getColumnLabel(i);

            final String type = metaData.getColumnTypeName(i);
            final String clazz = metaData.getColumnClassName(i);

            columnsDescr[i - 1] = new TabularDataHandler.Column(
                    columnNum++,
                    name,
                    type,
                    clazz
            );
        }
        return columnsDescr;
    }

    /**
     * Close errors are reported rather than thrown, so callers in finally blocks carry on.
     */
    private void closeStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (Exception e) {
                handleException(e, statement, myOutputHandler, currentTime());
            }
        }
    }

    public void dispose() {
        // The executor is shut down so it accepts no new tasks; the connection is then closed on
        // the calling thread and set to null.
        myExecutorService.shutdown();
        if (myConnection != null) {
            try {
                myConnection.close();
            } catch (Exception e) {
                handleException(e, null, myOutputHandler, currentTime());
            }
            myConnection = null;
        }
    }

    /**
     * rows holds 1-based positions and is sorted in place. The cursor jumps to just before the
     * smallest one, then rows are read forward and deleted until every target is found or the set
     * ends. For example {7,3} becomes {3,7}, the cursor goes to row 2, and rows 3 and 7 are
     * deleted.
     */
    private void deleteRowsInner(final ResultSet resultSet, final int[] rows, final TabularDataHandler handler, long timestamp) throws SQLException {
        final int rowsToDelete = rows.length;
        Arrays.sort(rows);
        int rowCount = 0;
        int rowNum = rows.length > 0 ? tryMoveCursorToPosition(resultSet, rows[0] - 1) : 0;
        while (resultSet.next() && rowCount < rowsToDelete) {
            rowNum++;
            if (rowNum != rows[rowCount]) continue;
            rowCount++;
            resultSet.deleteRow();
        }
        long totalTime = System.currentTimeMillis() - timestamp;
        String reportText;
        if (rowCount == 0) {
            reportText = DatabaseMessages.message("console.response.zero.rows.deleted.in.1", totalTime);
        } else {
            reportText = DatabaseMessages.message("console.response.0.rows.deleted.in.2", rowCount, totalTime);
        }
        myOutputHandler.print(currentTime() + reportText);
        ArrayUtil.reverseArray(rows);
        for (int i = rowCount - 1; i >= 0; i--) {
            handler.rowDeleted(rows[i]);
        }
    }

    /**
     * Positions the cursor on 1-based row, jumping to row - 1 first and scanning when the jump
     * fails. On the first pass (no continuation) it writes value into 1-based column col, saves it
     * and refreshes the row. A failed refresh, or a value read back that differs from the one
     * written, returns TRUE to request a read-only rerun. On that rerun the row is only read
     * again, and a differing value is accepted.
     */
    private @Nullable Object updateRowsInner(final ResultSet resultSet, int row, int col, Object value, final TabularDataHandler handler, long timestamp, Object continuationParam) throws SQLException {
        int rowNum = tryMoveCursorToPosition(resultSet, row - 1);
        TabularDataHandler.Row rowObj = null;
        while (resultSet.next()) {
            rowNum++;
            if (rowNum == row) {
                break;
            }
        }
        boolean refreshFailed = false;
        if (rowNum == row) {
            if (continuationParam == null) {
                updateObjectInner(resultSet, col, value);
                resultSet.updateRow();

                try {
                    resultSet.refreshRow();
                } catch (SQLException e) {
                    refreshFailed = true;
                }
            }
            if (!refreshFailed) {
                rowObj = getCurrentRow(resultSet, getColumnDescriptors(resultSet), rowNum, handler, new ArrayList<Object>());
                if (!DbImplUtil.valuesEqual(value, rowObj.values[col - 1])){
                    refreshFailed = continuationParam == null;
                    if (refreshFailed) {
                        rowObj = null;
                    }
                }
            }
        }
        // Only the first pass prints a report: 0 rows when the row was not found, otherwise 1 row,
        // even when the value must be read again on the rerun.
        if (continuationParam == null) {
            long totalTime = System.currentTimeMillis() - timestamp;
            String reportText;
            if (rowObj == null && !refreshFailed) {
                reportText = DatabaseMessages.message("console.response.zero.rows.updated.in.1", totalTime);
            } else {
                reportText = DatabaseMessages.message("console.response.0.rows.updated.in.2", 1, totalTime);
            }
            myOutputHandler.print(currentTime() + reportText);
        }
        if (rowObj != null) {
            handler.rowUpdated(rowObj, col);
        }
        return refreshFailed ? Boolean.TRUE : null;
    }

    private void updateObjectInner(ResultSet resultSet, int col, Object value) throws SQLException {
        // File-backed values are written as FileBlob or FileClob built from the file (and charset
        // for CLOB); any other value goes through updateObject.
        if (value instanceof ExternalObjectConverter.FileBlobInfo) {
            resultSet.updateBlob(col, new FileBlob(((ExternalObjectConverter.FileBlobInfo) value).file));
        } else if (value instanceof ExternalObjectConverter.FileClobInfo) {
            resultSet.updateClob(col, new FileClob(((ExternalObjectConverter.FileClobInfo) value).file, ((ExternalObjectConverter.FileClobInfo) value).charset));
        } else {
            resultSet.updateObject(col, value);
        }
    }

    /**
     * values are in column order, so index i fills column i + 1 of the insert row.
     * moveToCurrentRow returns the cursor to where it was before the insert.
     */
    private void insertRowsInner(final ResultSet resultSet, Object[] values, final TabularDataHandler handler, long timestamp) throws SQLException {
        resultSet.moveToInsertRow();
        for (int i = 0, length = values.length; i < length; i++) {
            Object value = values[i];
            updateObjectInner(resultSet, i + 1, value);
        }
        resultSet.insertRow();

        myOutputHandler.print(currentTime() + DatabaseMessages.message("console.response.row.inserted.in.1", System.currentTimeMillis() - timestamp));
        resultSet.moveToCurrentRow();
    }

    /**
     * Called once per result set, or once with null when nothing was produced. A non-null return
     * value queues a rerun of the same query with that value as continuationParam, and
     * Boolean.TRUE makes the rerun read-only.
     */
    private interface ResultSetProcessor {
        @Nullable
        Object handleResultSet(@Nullable ResultSet resultSet, long timestamp, @Nullable Object continuationParam) throws SQLException;
    }

}
