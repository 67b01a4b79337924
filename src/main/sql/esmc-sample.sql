-- Sample customer repository, after esmc.sql: mariadb -uroot < src/main/sql/esmc-sample.sql
-- (can be run again). custview / cust2003 is the login that reads it.

REPLACE INTO esmc.Customer (objid, name) VALUES (1, 'Example Corp');

REPLACE INTO esmc.InstallSunSystem
  (objid, ParentCustomer, NATAddress, FQDN, IPAddress, SunmcNatAddress, StationIpAddress, RasagentNatAddress, Mode)
VALUES
  (10, 1, '192.0.2.4', 'sunmc.example.com', '10.0.0.4', NULL, NULL, NULL, 0),
  (11, 1, '192.0.2.5', 'station.example.com', '10.0.0.5', NULL, NULL, NULL, 1);

-- web1 reports to the SunMC server by the station's NAT address, db1 (2.1.x) by its IP address.
REPLACE INTO esmc.InstallSystem
  (objid, ParentCustomer, NATAddress, FQDN, IPAddress, SunmcNatAddress, StationIpAddress, RasagentNatAddress)
VALUES
  (20, 1, '192.0.2.21', 'web1.example.com', '10.0.0.21', '192.0.2.5', NULL, '192.0.2.5'),
  (21, 1, '192.0.2.22', 'db1.example.com', '10.0.0.22', NULL, '10.0.0.5', NULL);

REPLACE INTO esmc.SystemLogin (ParentSystem, Application, Name, Login, Password) VALUES
  (11, 'symon', 'login_all', 'sunmc', 'all2003'),
  (11, 'symon', 'login_su', 'root', 'su2003'),
  (11, 'rasagent', 'login_su', 'ras', 'ras2003');

REPLACE INTO esmc.InstallMgmtSoftware (ParentSystem, Name, InstallDate) VALUES
  (11, 'SunMC', '2003-05-12 10:30:00');

CREATE OR REPLACE USER custview IDENTIFIED BY 'cust2003';
GRANT SELECT ON esmc.Customer TO custview;
GRANT SELECT ON esmc.InstallSystem TO custview;
GRANT SELECT ON esmc.InstallSunSystem TO custview;
GRANT SELECT ON esmc.SystemLogin TO custview;
GRANT SELECT ON esmc.InstallMgmtSoftware TO custview;
