package lib.iptv.data.provider.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parts of a content provider query. Clauses are joined with AND, each one in
 * parentheses; the arguments follow the clauses' '?' in the order they were added.
 */
public class SelectionBuilder {
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String[] projection;
    private String sortOrder;

    /**
     * Adds a clause with no arguments.
     */
    public SelectionBuilder add(String clause) {
        if (clause == null || clause.isEmpty())
            return this;
        if (selection.length() > 0)
            selection.append(" AND ");
        selection.append('(').append(clause).append(')');
        return this;
    }

    public SelectionBuilder addLiteral(String clause) {
        return add(clause);
    }

    public SelectionBuilder addWithArgs(String clause, String[] clauseArgs) {
        add(clause);
        if (clauseArgs != null)
            for (String arg : clauseArgs)
                args.add(arg);
        return this;
    }

    /**
     * Adds a clause with one '?' and its argument.
     */
    public SelectionBuilder where(String clause, String arg) {
        return addWithArgs(clause, new String[]{arg});
    }

    public SelectionBuilder addClause(String clause, String arg) {
        return where(clause, arg);
    }

    public SelectionBuilder addCondition(String clause, String arg) {
        return where(clause, arg);
    }

    public SelectionBuilder addSelection(String clause, String arg) {
        return where(clause, arg);
    }

    public SelectionBuilder orderBy(String order) {
        this.sortOrder = order;
        return this;
    }

    public SelectionBuilder setOrder(String order) {
        return orderBy(order);
    }

    public SelectionBuilder setColumns(String[] columns) {
        this.projection = columns;
        return this;
    }

    /**
     * Null when no clause was added.
     */
    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    /**
     * Null when no argument was added.
     */
    public String[] getSelectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String[] getProjection() {
        return projection;
    }
}
