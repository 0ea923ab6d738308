-- Databases of the workflow server (database_name and database2_name of the ini) and the user
-- it connects as (database_user / database_password of the ini; the server refuses an empty
-- password). Load with: mariadb -uroot < config/schema.sql  (drops and creates everything).
-- Table and column names are the ones config/workflow.xml and config/propertyset.xml name.

DROP DATABASE IF EXISTS wfapp;
DROP DATABASE IF EXISTS wfapp_dynamic_data;
CREATE DATABASE wfapp CHARACTER SET utf8mb4;
CREATE DATABASE wfapp_dynamic_data CHARACTER SET utf8mb4;

CREATE OR REPLACE USER 'wfapp'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
CREATE OR REPLACE USER 'wfapp'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL ON wfapp.* TO 'wfapp'@'localhost', 'wfapp'@'127.0.0.1';
GRANT ALL ON wfapp_dynamic_data.* TO 'wfapp'@'localhost', 'wfapp'@'127.0.0.1';

USE wfapp;

-- workflow processes (workflow_entry_information, osworkflow persistence)
CREATE TABLE workflow_entry (
  id BIGINT PRIMARY KEY,
  template_id VARCHAR(20),
  is_initialized TINYINT NOT NULL DEFAULT 0,
  title VARCHAR(255),
  started_by VARCHAR(20),
  last_action_by VARCHAR(20),
  status VARCHAR(20),
  start_date BIGINT NOT NULL DEFAULT 0,
  last_action_date BIGINT NOT NULL DEFAULT 0,
  finish_id VARCHAR(20)
);

CREATE TABLE workflow_step (
  id BIGINT PRIMARY KEY,
  entry_id BIGINT NOT NULL,
  step_id INT NOT NULL,
  action_id INT NOT NULL DEFAULT 0,
  owner VARCHAR(255),
  start_date DATETIME(3),
  finish_date DATETIME(3),
  status VARCHAR(255),
  previous_ids VARCHAR(255),
  is_history TINYINT NOT NULL DEFAULT 0,
  KEY (entry_id)
);

-- workflow templates (workflow_template_storage_manager, osworkflow factory)
CREATE TABLE workflow_templates (
  id INT PRIMARY KEY,
  parent_template_id INT NOT NULL DEFAULT 0,
  name VARCHAR(255),
  template LONGTEXT,
  group_id INT,
  variables LONGTEXT,
  graphic LONGTEXT,
  description LONGTEXT,
  global_conditions LONGTEXT,
  picture LONGBLOB,
  dynamic_conditions LONGTEXT,
  model_statement LONGBLOB,
  us_config LONGTEXT,
  notify_config LONGTEXT,
  version VARCHAR(3),
  process_type_id INT NOT NULL DEFAULT 0
);

CREATE TABLE template_groups (
  id INT PRIMARY KEY,
  name VARCHAR(255),
  system_flag VARCHAR(3)
);

CREATE TABLE template_id_seq (id BIGINT NOT NULL);
INSERT INTO template_id_seq VALUES (0);

-- template screenshots (stsindb_service)
CREATE TABLE template_global_pictures (
  template_id VARCHAR(20),
  picture_type VARCHAR(10),
  picture LONGBLOB
);

CREATE TABLE template_step_pictures (
  template_id VARCHAR(20),
  step_id VARCHAR(20),
  picture LONGBLOB
);

-- process classification (pcc_service): the configured id and title columns are selected by name
CREATE TABLE process_types (
  id INT PRIMARY KEY,
  title VARCHAR(255)
);

-- property sets (propertyset.xml "jdbc", ap_service)
CREATE TABLE os_propertyentry (
  global_key VARCHAR(250) NOT NULL,
  item_key VARCHAR(250) NOT NULL,
  item_type INT,
  string_value TEXT,
  date_value DATETIME,
  data_value LONGBLOB,
  float_value DOUBLE,
  number_value BIGINT,
  PRIMARY KEY (global_key, item_key)
);

-- http requests map (hrd_service)
CREATE TABLE http_requests_map (
  unical_id VARCHAR(255) PRIMARY KEY,
  redirection_url VARCHAR(255),
  user_id VARCHAR(20),
  template_id VARCHAR(20),
  default_flag INT NOT NULL DEFAULT 0,
  start_id VARCHAR(20)
);

-- users, groups and roles of the host application (user_managment)
CREATE TABLE users (
  id INT PRIMARY KEY,
  name VARCHAR(255),
  surname VARCHAR(255),
  email VARCHAR(255),
  permissions_timestamp DATETIME
);

CREATE TABLE user_groups (
  id INT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE roles (
  id INT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE users_groups (
  user_id INT NOT NULL,
  group_id INT NOT NULL,
  PRIMARY KEY (user_id, group_id)
);

CREATE TABLE users_roles (
  user_id INT NOT NULL,
  role_id INT NOT NULL,
  PRIMARY KEY (user_id, role_id)
);

-- settings of the host application (mail_util, document_util)
CREATE TABLE settings (
  name VARCHAR(100) PRIMARY KEY,
  value VARCHAR(255)
);
INSERT INTO settings VALUES
  ('app_mail', 'workflow@localhost'),
  ('app_url', 'http://127.0.0.1/'),
  ('company_name', 'GarviTor'),
  ('mail_server', '127.0.0.1'),
  ('mail_port', '25'),
  ('application_url', 'http://127.0.0.1:10080/'),
  ('documents_dir', '../documents/');

-- mail styles and templates in one table (mail_util reads the templates from the style table); ids are the dbkey.* values of workflow.xml. Each template uses
-- only the placeholders its senders fill; the header style is inserted unparsed
CREATE TABLE mail_styles (
  id VARCHAR(20) PRIMARY KEY,
  english_text TEXT,
  subject VARCHAR(255)
);
INSERT INTO mail_styles VALUES
  ('header', '<html><body>', NULL),
  ('footer', '<br>%application_email%</body></html>', NULL),
  ('step_single', 'Process "%process_title%" (%process_id%) waits for you at step "%step_title%".<br>%application_url%', 'Process %process_title%: step %step_title%'),
  ('step_us', 'Process "%process_title%" (%process_id%) waits for your choice at step "%step_title%".<br>%application_url%', 'Process %process_title%: step %step_title%'),
  ('process_finish', 'Process "%process_title%" (%process_id%) is finished.<br>%process_variables%', 'Process %process_title% is finished'),
  ('swnpnpi', 'Process "%process_title%" (%process_id%) has waited %expected_time% for an action.', 'Process %process_title%: no action for %expected_time%'),
  ('swnppaa', 'Process "%process_title%" (%process_id%) waited %expected_time% for an action; action "%action_title%" was performed.', 'Process %process_title%: action %action_title% performed'),
  ('pwnrts', 'Process "%process_title%" (%process_id%) did not reach step "%step_title%" by %exp_time%.', 'Process %process_title%: step %step_title% not reached'),
  ('stpitrs', 'Process "%process_title%" (%process_id%) reached step "%step_title%".', 'Process %process_title%: step %step_title% reached');

-- documents and folders (document_util, wwedb_util)
CREATE TABLE objects (
  id BIGINT PRIMARY KEY,
  name VARCHAR(255),
  title VARCHAR(255),
  comment TEXT,
  url VARCHAR(255),
  object_type INT,
  content TEXT,
  area BIGINT,
  size BIGINT,
  user BIGINT,
  check_out_by BIGINT,
  parent BIGINT NOT NULL DEFAULT 0,
  version DECIMAL(10,1) NOT NULL DEFAULT 1,
  ext_id BIGINT NOT NULL DEFAULT 0,
  time_create DATETIME,
  time_modify DATETIME,
  indexable INT NOT NULL DEFAULT 0,
  indexed INT NOT NULL DEFAULT 0
);

CREATE TABLE objects_id_seq (id BIGINT NOT NULL);
INSERT INTO objects_id_seq VALUES (0);

CREATE TABLE areas (
  id BIGINT PRIMARY KEY,
  name VARCHAR(255),
  parent_id BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE areas_access (
  id BIGINT NOT NULL,
  user_id BIGINT,
  group_id BIGINT,
  permissions INT NOT NULL DEFAULT 0
);

CREATE TABLE controls (workflow_timestamp DATETIME);
INSERT INTO controls VALUES (NOW());

CREATE TABLE messages (attach VARCHAR(40));
CREATE TABLE group_messages (message VARCHAR(40));
CREATE TABLE issues (attachID VARCHAR(40));
CREATE TABLE issue_attachments (attachID VARCHAR(40));

-- Quartz 1.0.2 JDBCJobStore (quartz.properties, table prefix QRTZ_)
CREATE TABLE QRTZ_JOB_DETAILS (
  JOB_NAME VARCHAR(80) NOT NULL,
  JOB_GROUP VARCHAR(80) NOT NULL,
  JOB_CLASS_NAME VARCHAR(128) NOT NULL,
  IS_DURABLE BOOLEAN NOT NULL,
  IS_STATEFUL BOOLEAN NOT NULL,
  REQUESTS_RECOVERY BOOLEAN NOT NULL,
  JOB_DATA BLOB,
  PRIMARY KEY (JOB_NAME, JOB_GROUP)
);

CREATE TABLE QRTZ_JOB_LISTENERS (
  JOB_NAME VARCHAR(80) NOT NULL,
  JOB_GROUP VARCHAR(80) NOT NULL,
  JOB_LISTENER VARCHAR(80) NOT NULL,
  PRIMARY KEY (JOB_NAME, JOB_GROUP, JOB_LISTENER)
);

CREATE TABLE QRTZ_TRIGGERS (
  TRIGGER_NAME VARCHAR(80) NOT NULL,
  TRIGGER_GROUP VARCHAR(80) NOT NULL,
  JOB_NAME VARCHAR(80) NOT NULL,
  JOB_GROUP VARCHAR(80) NOT NULL,
  NEXT_FIRE_TIME BIGINT,
  TRIGGER_STATE VARCHAR(16) NOT NULL,
  TRIGGER_TYPE VARCHAR(8) NOT NULL,
  START_TIME BIGINT NOT NULL,
  END_TIME BIGINT,
  CALENDAR_NAME VARCHAR(80),
  MISFIRE_INSTR INT,
  PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP)
);

CREATE TABLE QRTZ_SIMPLE_TRIGGERS (
  TRIGGER_NAME VARCHAR(80) NOT NULL,
  TRIGGER_GROUP VARCHAR(80) NOT NULL,
  REPEAT_COUNT INT NOT NULL,
  REPEAT_INTERVAL BIGINT NOT NULL,
  TIMES_TRIGGERED INT NOT NULL,
  PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP)
);

CREATE TABLE QRTZ_CRON_TRIGGERS (
  TRIGGER_NAME VARCHAR(80) NOT NULL,
  TRIGGER_GROUP VARCHAR(80) NOT NULL,
  CRON_EXPRESSION VARCHAR(80) NOT NULL,
  PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP)
);

CREATE TABLE QRTZ_TRIGGER_LISTENERS (
  TRIGGER_NAME VARCHAR(80) NOT NULL,
  TRIGGER_GROUP VARCHAR(80) NOT NULL,
  TRIGGER_LISTENER VARCHAR(80) NOT NULL,
  PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP, TRIGGER_LISTENER)
);

CREATE TABLE QRTZ_FIRED_TRIGGERS (
  ENTRY_ID VARCHAR(95) NOT NULL PRIMARY KEY,
  TRIGGER_NAME VARCHAR(80) NOT NULL,
  TRIGGER_GROUP VARCHAR(80) NOT NULL,
  INSTANCE_NAME VARCHAR(80) NOT NULL,
  FIRED_TIME BIGINT NOT NULL,
  TRIGGER_STATE VARCHAR(16) NOT NULL
);

CREATE TABLE QRTZ_CALENDARS (
  CALENDAR_NAME VARCHAR(80) NOT NULL PRIMARY KEY,
  CALENDAR BLOB NOT NULL
);

-- wfapp_dynamic_data holds the host application's data tables (wwedb_util table_prefix + the
-- id of an objects row whose object_type is object_type_table); it starts empty.
