/*
 * Extends the field descriptor for database-column fields by splitting the system_value attribute
 * into a table name, a column name and a combined path. All three are computed once during init,
 * after the shared field attributes are read.
 */
package com.garvitor.workflow.wfserver.template.config.inputs;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Field data for DB field, i.e. getFieldType() == "db_column".
 */
public class DBFieldDescriptor extends FieldDescriptor  {

    private String dbPath;
    private String tableName;
    private String columnName;    

    public void init( Element inputConfig, int priority ){
        super.init(inputConfig, priority);
        dbPath = createDBPath( inputConfig );
    }

    /**
     * Splits on dots and keeps only the last two tokens; for example "sys.orders.amount" gives
     * table "orders", column "amount" and path "orders:amount".
     */
    private String createDBPath(Element inputConfig) {
        String str_SystemValue = inputConfig.getAttributeValue("system_value");
        String str_DBPath = null;
        if (str_SystemValue != null) {
            List list_Path = new ArrayList();
            StringTokenizer st = new StringTokenizer(str_SystemValue, ".");
            while (st.hasMoreTokens()) {
                String str_Id = st.nextToken();
                list_Path.add(str_Id);
            }
            if (list_Path.size() >= 2) {
                tableName = (String) list_Path.get(list_Path.size() - 2);
                columnName = (String) list_Path.get(list_Path.size() - 1);
                str_DBPath = new StringBuffer().append(tableName).append(":").append(columnName).toString();
            }
            else {
                // With a single token the path is the raw attribute and table and column stay
                // null; with no attribute at all the path is null.
                str_DBPath = str_SystemValue;
            }
        }
        return str_DBPath;
    }

    public String getDbPath() {
        return dbPath;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTableName() {
        return tableName;
    }


}
