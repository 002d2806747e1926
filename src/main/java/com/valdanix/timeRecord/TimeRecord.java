/*
 * Measures one call of a reflected method and stores its timing as a row, using a QueryRunner
 * built on the JdbcTemplate's DataSource. The constructor records the start time, finish() must
 * follow the measured work, and run() then builds a signature string and inserts start, finish and
 * their difference. Insert failures are only logged.
 */
package com.valdanix.timeRecord;

import java.lang.reflect.Method;
import java.sql.Timestamp;

import org.apache.commons.dbutils.QueryRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * time record
 * your method about time consumed
 *
 */
public class TimeRecord implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TimeRecord.class);

	private long startTime;
	
	private long finishTime;
	
	private Method interceptMethod;
	
	private QueryRunner queryRunner;
	
	public TimeRecord(Method method, JdbcTemplate jdbcTemplate) {
		this.interceptMethod = method;
		this.queryRunner = new QueryRunner(jdbcTemplate.getDataSource());
		start();
	}

	public void start() {
		this.startTime = System.currentTimeMillis();
	}
	
	public void finish() {
		this.finishTime = System.currentTimeMillis();
	}

	@Override
	public void run() {

		String insertSql = "INSERT INTO tbl_method_time_record(full_method_name, clazz_name, method_name, start_time, finished_time, total_cost_time, create_on) VALUES(?,?,?,?,?,?,?)";
		String methodName = this.interceptMethod.getName();
		String clazzName = this.interceptMethod.getDeclaringClass().getName();
		Class<?>[] parameterTypes = this.interceptMethod.getParameterTypes();
		StringBuffer  parameterName = new StringBuffer();
		if(parameterTypes!=null && parameterTypes.length > 0){
			for(Class clazz : parameterTypes){
				parameterName.append(clazz.getSimpleName()).append(",");
			}
			// Removes the trailing comma; with no parameters the list stays empty.
			parameterName.deleteCharAt(parameterName.lastIndexOf(","));
		}
		// For example, foo(int, String) declared in class a.B gives "a.B.foo(int,String)".
		String fullMethodName = String.format("%s.%s(%s)",clazzName, methodName, parameterName);
        try {
			// The last value is the time this insert runs, which can be later than finishTime when
			// run() executes on another thread.
			queryRunner.update(insertSql, fullMethodName, clazzName, methodName, startTime, finishTime, (finishTime - startTime),new Timestamp(System.currentTimeMillis()));
		} catch (Exception e) {
			logger.error("TimeRecord.run:"+e);
		}
	}
	
}
