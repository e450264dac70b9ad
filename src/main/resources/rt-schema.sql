-- Tables, sequences and rows of the response-time data, for PostgreSQL; safe to run again.

CREATE TABLE IF NOT EXISTS EAM_SERVICE_REQUEST (
    ID        INTEGER      NOT NULL PRIMARY KEY,
    SERVICEID INTEGER      NOT NULL,
    URL       VARCHAR(767) NOT NULL,
    UNIQUE (SERVICEID, URL)
);

CREATE TABLE IF NOT EXISTS EAM_REQUEST_STAT (
    ID        BIGINT           NOT NULL PRIMARY KEY,
    SVCREQ_ID INTEGER          NOT NULL REFERENCES EAM_SERVICE_REQUEST (ID),
    IPADDR    VARCHAR(64),
    MIN       DOUBLE PRECISION NOT NULL,
    MAX       DOUBLE PRECISION NOT NULL,
    TOTAL     DOUBLE PRECISION NOT NULL,
    COUNT     INTEGER          NOT NULL,
    BEGINTIME BIGINT           NOT NULL,
    ENDTIME   BIGINT           NOT NULL,
    SVCTYPE   INTEGER          NOT NULL
);
CREATE INDEX IF NOT EXISTS EAM_REQUEST_STAT_SVCREQ_IDX ON EAM_REQUEST_STAT (SVCREQ_ID);
CREATE INDEX IF NOT EXISTS EAM_REQUEST_STAT_TIME_IDX ON EAM_REQUEST_STAT (BEGINTIME, ENDTIME);

CREATE TABLE IF NOT EXISTS EAM_ERROR_CODE (
    ID          INTEGER      NOT NULL PRIMARY KEY,
    CODE        INTEGER      NOT NULL UNIQUE,
    DESCRIPTION VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS EAM_STAT_ERRORS (
    ID         INTEGER NOT NULL PRIMARY KEY,
    REQSTAT_ID BIGINT  NOT NULL REFERENCES EAM_REQUEST_STAT (ID),
    ERROR_ID   INTEGER NOT NULL REFERENCES EAM_ERROR_CODE (ID),
    COUNT      INTEGER NOT NULL
);

-- The bucket numbers of the interval queries.
CREATE TABLE IF NOT EXISTS EAM_NUMBERS (
    I INTEGER NOT NULL PRIMARY KEY
);

CREATE SEQUENCE IF NOT EXISTS EAM_SERVICE_REQUEST_ID_SEQ;
CREATE SEQUENCE IF NOT EXISTS EAM_REQUEST_STAT_ID_SEQ;
CREATE SEQUENCE IF NOT EXISTS EAM_STAT_ERRORS_ID_SEQ;

INSERT INTO EAM_NUMBERS (I) VALUES (0), (1), (2), (3), (4), (5), (6), (7)
    ON CONFLICT DO NOTHING;

INSERT INTO EAM_ERROR_CODE (ID, CODE, DESCRIPTION) VALUES
    (1, 400, 'Bad Request'),
    (2, 401, 'Unauthorized'),
    (3, 402, 'Payment Required'),
    (4, 403, 'Forbidden'),
    (5, 404, 'Not Found'),
    (6, 405, 'Method Not Allowed'),
    (7, 406, 'Not Acceptable'),
    (8, 407, 'Proxy Authentication Required'),
    (9, 408, 'Request Timeout'),
    (10, 409, 'Conflict'),
    (11, 410, 'Gone'),
    (12, 411, 'Length Required'),
    (13, 412, 'Precondition Failed'),
    (14, 413, 'Request Entity Too Large'),
    (15, 414, 'Request-URI Too Long'),
    (16, 415, 'Unsupported Media Type'),
    (17, 416, 'Requested Range Not Satisfiable'),
    (18, 417, 'Expectation Failed'),
    (19, 500, 'Internal Server Error'),
    (20, 501, 'Not Implemented'),
    (21, 502, 'Bad Gateway'),
    (22, 503, 'Service Unavailable'),
    (23, 504, 'Gateway Timeout'),
    (24, 505, 'HTTP Version Not Supported')
    ON CONFLICT DO NOTHING;
