/*
 * Runs SQL over plain JDBC. Connection settings are read once from /db.properties when the class
 * loads. Every query or update then opens its own connection, binds positional parameters and
 * closes the connection, statement and result set through try-with-resources. Rows come back as
 * maps keyed by lower-case column labels, and any SQLException is rethrown unchecked as
 * IllegalStateException.
 */
package com.engine.common.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DbTools {
    private static final Properties settings = new Properties();

    static {
        try (InputStream in = DbTools.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        } catch (IOException e) {
            // A failed load leaves the class unusable, and later uses of it throw
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; ++i) {
            // JDBC placeholders count from 1, so params[0] binds the first "?"; the array length
            // must match the number of placeholders.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
    }

    public static List<Map<String, Object>> getSqlToList(String sql, Object[] params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData metaData = rs.getMetaData();
            List<Map<String, Object>> resultList = Lists.newArrayList();
            while (rs.next()) {
                Map<String, Object> row = Maps.newHashMap();
                for (int i = 1; i <= metaData.getColumnCount(); ++i) {
                    // Lower-casing lets callers read keys such as signdate whatever case the
                    // database reports; if two columns share a label, only the last value is kept.
                    row.put(metaData.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                resultList.add(row);
            }
            return resultList;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int update(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
