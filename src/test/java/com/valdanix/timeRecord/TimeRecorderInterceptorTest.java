/*
 * Shares one Spring context, built from Example plus the class-level annotated Stock, across all
 * tests. Each test calls a proxied bean 6000 times, then waits for asynchronous inserts to settle
 * and reads back only the rows for its own method name. This keeps rows left by other tests out of
 * each check. Recorded rows are checked for name format, class name and timing arithmetic, and a
 * method that always throws must leave no row.
 */
package com.valdanix.timeRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class TimeRecorderInterceptorTest {

	@TimeRecorder
	public static class Stock {
		/**
		 * One shared instance, so assertSame can prove the proxy rethrows the very same object
		 * rather than a wrapper or a copy.
		 */
		static final IllegalStateException EMPTY = new IllegalStateException("empty");

		public int size() {
			return 7;
		}

		public void take() {
			throw EMPTY;
		}
	}

	private static AnnotationConfigApplicationContext context;

	private static JdbcTemplate jdbcTemplate;

	@BeforeClass
	public static void start() {
		// Stock is registered directly as a component class, so it is proxied without a @Bean
		// method.
		context = new AnnotationConfigApplicationContext(Example.class, Stock.class);
		jdbcTemplate = context.getBean(JdbcTemplate.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static List<Map<String, Object>> rows(String methodName) throws InterruptedException {
		Example.awaitRows(jdbcTemplate);
		return jdbcTemplate.queryForList("SELECT * FROM tbl_method_time_record WHERE method_name = ?", methodName);
	}

	private static void assertRecorded(Class<?> clazz, String methodName, String parameters) throws InterruptedException {
		List<Map<String, Object>> rows = rows(methodName);
		assertFalse(rows.isEmpty());
		// With 6000 calls, fewer than 100 rows shows the table does not get one row per call.
		assertTrue(rows.size() < 100);
		for (Map<String, Object> row : rows) {
			// Nested classes use '$' in getName, giving e.g.
			// com.valdanix.timeRecord.Example$Shop.place(String,int).
			assertEquals(clazz.getName() + "." + methodName + "(" + parameters + ")", row.get("full_method_name"));
			assertEquals(clazz.getName(), row.get("clazz_name"));
			// The time columns must come back as Long for these casts to succeed.
			assertEquals((Long) row.get("finished_time") - (Long) row.get("start_time"), row.get("total_cost_time"));
		}
	}

	@Test
	public void timesAnAnnotatedMethod() throws InterruptedException {
		Example.Shop shop = context.getBean(Example.Shop.class);
		for (int i = 0; i < 6000; i++) {
			assertEquals(i + " x pear", shop.place("pear", i));
		}
		assertRecorded(Example.Shop.class, "place", "String,int");
	}

	@Test
	public void timesEveryMethodOfAnAnnotatedClass() throws InterruptedException {
		Stock stock = context.getBean(Stock.class);
		for (int i = 0; i < 6000; i++) {
			assertEquals(7, stock.size());
		}
		assertRecorded(Stock.class, "size", "");
	}

	@Test
	public void passesOnAThrownExceptionAndRecordsNoRow() throws InterruptedException {
		Stock stock = context.getBean(Stock.class);
		for (int i = 0; i < 6000; i++) {
			try {
				stock.take();
				fail();
			} catch (IllegalStateException e) {
				assertSame(Stock.EMPTY, e);
			}
		}
		// Waits like the other tests before checking, so a late insert would still be seen.
		assertTrue(rows("take").isEmpty());
	}
}
