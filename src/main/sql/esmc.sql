-- Schema for MariaDB: mariadb -uroot < src/main/sql/esmc.sql (can be run again).

CREATE DATABASE IF NOT EXISTS esmc;

CREATE TABLE IF NOT EXISTS esmc.symonhistorylog (
  OBJID BIGINT,
  FLAG INT,
  STATIONNAME VARCHAR(255),
  AGENTURL VARCHAR(255),
  TIMEZONE VARCHAR(255),
  CHANNEL VARCHAR(255),
  LOGDATE DATE,
  COMP VARCHAR(255),
  ALARMCODE VARCHAR(255),
  FIELD0 VARCHAR(255),
  FIELD4 VARCHAR(255),
  FIELD3 VARCHAR(255),
  FIELD5 VARCHAR(255),
  FIELD7 FLOAT,
  FIELD8 VARCHAR(255),
  URL VARCHAR(255),
  ALARMSERV VARCHAR(255),
  LOGTIME INT,
  HOSTIPADDRESS VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS esmc.LogTable (
  DATEFLD DATETIME,
  FACILITYFLD INT,
  SEVERITYFLD INT,
  MSGFLD TEXT
);

-- The customer repository that AuthHelper reads (AuthorizationClient, DBHelper): a customer's
-- systems are InstallSystem rows, its Sun systems InstallSunSystem rows (Mode 1: its station);
-- object ids are unique across both, and SystemLogin and InstallMgmtSoftware rows name theirs.
CREATE TABLE IF NOT EXISTS esmc.Customer (
  objid BIGINT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS esmc.InstallSystem (
  objid BIGINT PRIMARY KEY,
  ParentCustomer BIGINT,
  NATAddress VARCHAR(255),
  FQDN VARCHAR(255),
  IPAddress VARCHAR(255),
  SunmcNatAddress VARCHAR(255),
  StationIpAddress VARCHAR(255),
  RasagentNatAddress VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS esmc.InstallSunSystem (
  objid BIGINT PRIMARY KEY,
  ParentCustomer BIGINT,
  NATAddress VARCHAR(255),
  FQDN VARCHAR(255),
  IPAddress VARCHAR(255),
  SunmcNatAddress VARCHAR(255),
  StationIpAddress VARCHAR(255),
  RasagentNatAddress VARCHAR(255),
  Mode INT
);

CREATE TABLE IF NOT EXISTS esmc.SystemLogin (
  ParentSystem BIGINT,
  Application VARCHAR(255),
  Name VARCHAR(255),
  Login VARCHAR(255),
  Password VARCHAR(255),
  PRIMARY KEY (ParentSystem, Application, Name)
);

CREATE TABLE IF NOT EXISTS esmc.InstallMgmtSoftware (
  ParentSystem BIGINT,
  Name VARCHAR(255),
  InstallDate DATETIME,
  PRIMARY KEY (ParentSystem, Name)
);

CREATE DATABASE IF NOT EXISTS ObjectId;
CREATE SEQUENCE IF NOT EXISTS ObjectId.objid;
-- The id also comes back as a one-row result, which HistoryProcessor's executeQuery reads.
DELIMITER //
CREATE OR REPLACE PROCEDURE ObjectId.getCompleteObjectId(OUT id BIGINT)
BEGIN
  SET id = NEXT VALUE FOR ObjectId.objid;
  SELECT id;
END//
DELIMITER ;

-- esmc: HistoryProcessor's password and DBLog()'s; dbuser: TestDBLog's.
CREATE OR REPLACE USER esmc
  IDENTIFIED VIA mysql_native_password USING PASSWORD('DB_PASSWORD_PLACEHOLDER')
  OR mysql_native_password USING PASSWORD('PASSWORD');
GRANT INSERT ON esmc.* TO esmc;
GRANT EXECUTE ON ObjectId.* TO esmc;

CREATE OR REPLACE USER dbuser IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT INSERT ON esmc.LogTable TO dbuser;
