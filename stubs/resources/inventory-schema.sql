-- Stand-in for the monitoring server inventory's EAM_SERVICE table: each service's server and
-- its response-time flags (org.hyperic.hq.appdef.server.session.Inventory). PostgreSQL; safe to
-- run again.
CREATE TABLE IF NOT EXISTS EAM_SERVICE (
    ID         INTEGER NOT NULL PRIMARY KEY,
    SERVER_ID  INTEGER NOT NULL,
    SERVICE_RT BOOLEAN NOT NULL DEFAULT FALSE,
    ENDUSER_RT BOOLEAN NOT NULL DEFAULT FALSE
);
