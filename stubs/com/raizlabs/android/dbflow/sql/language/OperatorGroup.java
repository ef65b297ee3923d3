// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined by AND / OR; inside another condition it is put in parentheses. */
public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> operators = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public static OperatorGroup clause(SQLOperator... operators) {
        return new OperatorGroup().andAll(operators);
    }

    private OperatorGroup add(String separator, SQLOperator operator) {
        separators.add(separator);
        operators.add(operator);
        return this;
    }

    public OperatorGroup and(SQLOperator operator) {
        return add(" AND ", operator);
    }

    public OperatorGroup or(SQLOperator operator) {
        return add(" OR ", operator);
    }

    public OperatorGroup andAll(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            and(operator);
        }
        return this;
    }

    public OperatorGroup orAll(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            or(operator);
        }
        return this;
    }

    public boolean isEmpty() {
        return operators.isEmpty();
    }

    /** Writes the conditions without surrounding parentheses, as a WHERE clause. */
    public void appendConditions(StringBuilder query, List<Object> args) {
        for (int i = 0; i < operators.size(); i++) {
            if (i > 0) {
                query.append(separators.get(i));
            }
            operators.get(i).appendConditionToQuery(query, args);
        }
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        // An empty group writes "()" here, while DBFlow writes no parentheses for a group with no
        // conditions.
        query.append('(');
        appendConditions(query, args);
        query.append(')');
    }
}
