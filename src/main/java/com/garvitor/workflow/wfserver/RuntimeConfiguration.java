/*
 * Holds the key names under which runtime settings are looked up: database credentials, host and
 * two database names, three port settings, a database access specification, a logging factory and
 * an error-stream log setting.
 */
package com.garvitor.workflow.wfserver;

public interface RuntimeConfiguration {
    public static final String RUNTIME_CONFIG_PARAM_DB_PASSWORD = "database_password";
    public static final String RUNTIME_CONFIG_PARAM_DB_USER = "database_user";
    public static final String RUNTIME_CONFIG_PARAM_DB_HOST = "database_host";
    public final static String RUNTIME_CONFIG_PARAM_GARVITOR_DB_NAME = "database_name";
    public final static String RUNTIME_CONFIG_PARAM_DYNAMIC_DB_NAME = "database2_name";
    public static final String RUNTIME_CONFIG_PARAM_BUILDER_HANDLER_PORT = "workflow_builder_port";
    public static final String RUNTIME_CONFIG_PARAM_PHP_HANDLER_PORT = "workflow_server_port";
    public static final String RUNTIME_CONFIG_PARAM_HALT_PORT = "workflow_halt_port";
    public static final String RUNTIME_CONFIG_PARAM_DB_ACCESS_SPECIFICATION = "db_access_specification";
    /**
     * Unlike the other keys, this value is a fully qualified class name rather than a short
     * lowercase key.
     */
    public static final String RUNTIME_CONFIG_PARAM_LOG4J_LOG_FACTORY = "org.apache.commons.logging.LogFactory";
    public static final String RUNTIME_CONFIG_PARAM_SYSTEM_ERR_LOG = "system_error_stream_log";

}
