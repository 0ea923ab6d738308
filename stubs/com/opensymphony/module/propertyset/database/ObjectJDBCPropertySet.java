// Stands in for a JDBC property set that keeps Object values: the server stores maps and lists with
// setObject (att_docs, notif_list, active_trigg_smm, exec_trigg_smm), and propertyset 1.3's
// JDBCPropertySet refuses type OBJECT. This one keeps them serialized in the data column under
// type OBJECT and leaves every other type to JDBCPropertySet.
package com.opensymphony.module.propertyset.database;

import com.opensymphony.module.propertyset.InvalidPropertyTypeException;
import com.opensymphony.module.propertyset.PropertyException;
import com.opensymphony.util.Data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ObjectJDBCPropertySet extends JDBCPropertySet {
    protected void setImpl(int type, String key, Object value) throws PropertyException {
        if (type != OBJECT) {
            super.setImpl(type, key, value);
            return;
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            super.setImpl(DATA, key, new Data(bytes.toByteArray()));
            run("UPDATE " + tableName + " SET " + colItemType + " = ? WHERE " + colGlobalKey + " = ? AND " + colItemKey + " = ?", key, true);
        } catch (PropertyException e) {
            throw e;
        } catch (Exception e) {
            throw new PropertyException("Could not store object " + key + ": " + e);
        }
    }

    protected Object get(int type, String key) throws PropertyException {
        if (type != OBJECT) {
            return super.get(type, key);
        }

        try {
            return run("SELECT " + colItemType + ", " + colData + " FROM " + tableName + " WHERE " + colGlobalKey + " = ? AND " + colItemKey + " = ?", key, false);
        } catch (PropertyException e) {
            throw e;
        } catch (Exception e) {
            throw new PropertyException("Could not read object " + key + ": " + e);
        }
    }

    /** The update marks the row as OBJECT; the select returns the object, or null when there is no row. */
    private Object run(String sql, String key, boolean update) throws Exception {
        Connection conn = ds.getConnection();

        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            int i = 1;

            if (update) {
                ps.setInt(i++, OBJECT);
            }

            ps.setString(i++, globalKey);
            ps.setString(i, key);

            if (update) {
                ps.executeUpdate();

                return null;
            }

            ResultSet rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            if (rs.getInt(1) != OBJECT) {
                throw new InvalidPropertyTypeException();
            }

            return new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(2))).readObject();
        } finally {
            conn.close();
        }
    }
}
