CREATE TABLE tbl_method_time_record (
	full_method_name VARCHAR(1000),
	clazz_name VARCHAR(500),
	method_name VARCHAR(200),
	start_time BIGINT,
	finished_time BIGINT,
	total_cost_time BIGINT,
	create_on TIMESTAMP
);
