-- Stand-in for the Maximo database tables that the psdi.tools read (not IBM's schema):
-- the base classes, classes of the stand-in add-ons aviation and transportation,
-- customer classes of no product and a null classname. Safe to load again.
SET client_min_messages = warning;
DROP TABLE IF EXISTS maxobject;
DROP TABLE IF EXISTS maxattribute;
DROP TABLE IF EXISTS maxservice;

CREATE TABLE maxobject (objectname varchar(30) PRIMARY KEY, classname varchar(256));
CREATE TABLE maxattribute (objectname varchar(30), attributename varchar(50), classname varchar(256),
    PRIMARY KEY (objectname, attributename));
CREATE TABLE maxservice (servicename varchar(18) PRIMARY KEY, classname varchar(256));

INSERT INTO maxobject VALUES
    ('ASSET', 'psdi.plusa.app.asset.PlusAAssetSet'),
    ('CUSTTABLE', 'custom.app.CustTableSet'),
    ('LOCATIONS', 'psdi.app.location.LocationSet'),
    ('PERSON', 'custom.app.person.MyPersonSet'),
    ('PLUSAFLIGHT', 'psdi.plusa.app.flight.FlightSet'),
    ('PLUSTVEHICLE', 'psdi.plust.app.vehicle.VehicleSet'),
    ('SYNONYMDOMAIN', NULL),
    ('WORKORDER', 'psdi.plust.app.workorder.PlusTWOSet');

INSERT INTO maxattribute VALUES
    ('ASSET', 'ASSETNUM', 'psdi.plusa.app.asset.PlusAFldAssetnum'),
    ('ASSET', 'DESCRIPTION', NULL),
    ('LOCATIONS', 'LOCATION', 'psdi.app.location.FldLocation'),
    ('WORKORDER', 'STATUS', 'custom.app.workorder.FldStatus'),
    ('WORKORDER', 'WONUM', 'psdi.plust.app.workorder.PlusTFldWonum');

INSERT INTO maxservice VALUES
    ('ASSET', 'psdi.plusa.app.asset.PlusAAssetService'),
    ('CUSTSVC', 'custom.app.CustService'),
    ('PERSON', 'custom.app.person.MyPersonService'),
    ('PLUSTVEHICLE', 'psdi.plust.app.vehicle.VehicleService'),
    ('WORKORDER', 'psdi.app.workorder.WOService');
