-- The database, role and table the SMS re-attempt job reads and writes.
-- Run as a superuser: psql -U postgres -f 002_ems/db/schema.sql
CREATE ROLE eoffice LOGIN PASSWORD 'DB_PASSWORD';
CREATE DATABASE "GIMS_LIVE" OWNER eoffice;
\connect GIMS_LIVE eoffice

CREATE SCHEMA gims;

CREATE TABLE gims.sms_request_log (
	sms_req_id bigserial PRIMARY KEY,
	mnumber varchar(20),
	message text,
	template_id varchar(50),
	status boolean NOT NULL DEFAULT false,
	created_on timestamp NOT NULL DEFAULT now(),
	application_id_fk bigint,
	updated_on timestamp,
	request_id varchar(50),
	sms_gw_response text,
	response_time timestamp
);
